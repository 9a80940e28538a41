/*
 * Holds one step of a scripted gesture: the touch point, its phase, the milliseconds to wait after
 * it, and an optional second-pointer point, plus the builder that created it.
 */
package com.garsavio.android.logging;

import android.graphics.Point;

public class GestureEvent {
	final GesturePathBuilder builder;
	public Point point;
	public TouchAction action;
	public int delayMillis;
	public Point secondaryPoint = null;

	public GestureEvent(GesturePathBuilder instance, Point point, TouchAction action, int delayMillis) {
		this.builder = instance;
		this.point = point;
		this.action = action;
		this.delayMillis = delayMillis;
	}
	
	public GestureEvent(GesturePathBuilder instance, Point point, TouchAction action, int delayMillis, Point secondPoint) {
		this.builder = instance;
		this.point = point;
		this.action = action;
		this.delayMillis = delayMillis;
		this.secondaryPoint = secondPoint;
	}
	
}
