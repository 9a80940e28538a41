/*
 * Holds an event name and an optional extra value as protected fields for subclasses. With the
 * one-argument constructor, additionalValue stays null.
 */
package pl.velvolin.tracker.trackers;

import android.content.Context;

public class TrackableEvent implements Trackable {
	protected String eventName;
	protected String additionalValue;
	
	public TrackableEvent(String eventName) {
		this.eventName = eventName;
	}
	
	public TrackableEvent(String eventName, String additionalValue) {
		this.eventName = eventName;
		this.additionalValue = additionalValue;
	}
	
	@Override
	public void track(Context context) {
	}
}
