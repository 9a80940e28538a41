package com.garsavio.android.logging;

import android.graphics.Point;
import android.hooks.AndroidHook;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GesturePathBuilder {
	final static int ZERO_STEPS = 0;
	final static int DEFAULT_STEPS = 20;


	private void addStartSegment(ArrayList paths, int x, int y, int delayMillis) {
		paths.add(new GestureEvent(this, new Point(x, y), TouchAction.Start, delayMillis));
		paths.add(new GestureEvent(this, new Point(x, y), TouchAction.Move, delayMillis));
	}

	private void addEndSegment(ArrayList paths, int x, int y, int delayMillis) {
		paths.add(new GestureEvent(this, new Point(x, y), TouchAction.Move, delayMillis));
		paths.add(new GestureEvent(this, new Point(x, y), TouchAction.End, delayMillis));
	}


	private void addMoveSegment(ArrayList paths, int x, int y, int delayMillis) {
		paths.add(new GestureEvent(this, new Point(x, y), TouchAction.Move, delayMillis));
	}

	/**
	 * Angle is in degrees, 0 along +x and 90 along +y. With distance 100 and steps 5, stepDistance
	 * is 25 and stepTime is millis/5. The path is Start+Move, 3 Moves, then Move+End after 4 steps
	 * of 25 px.
	 */
	public ArrayList buildSwipePath(double x, double y, double angle, int distance, int millis, int steps) {
		ArrayList paths = new ArrayList();

		// convert degrees into radians because java deals with that
		double rangle = angle * (Math.PI / 180);
		double angleX = Math.cos(rangle);
		double angleY = Math.sin(rangle);

		steps = Math.max(steps, 3); // build at least start, stop and one step in between
		// Integer division drops the remainder: distance 100 with 7 steps gives 16 px, covering
		// 96. The floor of 1 px keeps points apart.
		int stepDistance = Math.max(distance / (steps - 1), 1); // compute number of pixels between points

		// Negative millis clamp to a delay of 0.
		int stepTime = Math.max(0, millis / steps);
		addStartSegment(paths, (int)x, (int) y, stepTime);

		for (int i = 0; i < steps - 2; i++) {
			x += (double) (stepDistance * angleX);
			y += (double) (stepDistance * angleY);
			addMoveSegment(paths, (int) x, (int) y, stepTime);
		}

		x += stepDistance * angleX;
		y += stepDistance * angleY;
		addEndSegment(paths, (int) x, (int) y, stepTime);
		return paths;
	}

	/**
	 * Injects Start as ACTION_DOWN, End as ACTION_UP and Move as ACTION_MOVE, then sleeps each
	 * event's delay. An event with a null point reuses the last non-null point.
	 */
	public void playEvents(ArrayList events) {
		Point lastPoint = null;
		for (GestureEvent e : (ArrayList<GestureEvent>) events) {
			if (e.point == null) {
				if (e.action == TouchAction.Start) {
				}
				if (e.action == TouchAction.End) {
				}				
				e.point = lastPoint;
			} else {
				lastPoint = e.point;
			}

			// events with a second pointer are not injected
		    if (e.secondaryPoint == null)
		    	AndroidHook.injectEvent(e.point.x, e.point.y, e.action == TouchAction.Start ? MotionEvent.ACTION_DOWN : e.action == TouchAction.End ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE);			

			try {
				Thread.sleep(e.delayMillis);
			} catch (InterruptedException ex) {
				Logger.getLogger(GesturePathBuilder.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * Steps of 0 mean 20. The divisor is steps, not steps-1: distance 100 with 20 steps gives 5 px
	 * over 19 increments, so 95 px.
	 */
	public ArrayList buildSwipePathWithOffset(double x, double y, double angle, int distance, int millis, int steps) {
		// convert degrees into radians because java deals with that
		double rangle = angle * (Math.PI / 180);
		double angleX = Math.cos(rangle);
		double angleY = Math.sin(rangle);

		ArrayList events = new ArrayList();

		steps = Math.max(3, steps == ZERO_STEPS ? DEFAULT_STEPS : steps); // build at least start, stop and one step in between
		int stepDistance = Math.max(distance / steps, 1); // compute number of pixels between points

		int stepTime = Math.max(0, millis / steps);

		// the second pointer starts at a fixed offset and moves in the opposite direction
		double xSecond = x - 20;
		double ySecond = y - 50;

		events.add(new GestureEvent(this, new Point((int) x, (int) y), TouchAction.Start, stepTime));
		// Its point is null, so playEvents fills in the first pointer's start, but it is not
		// injected.
		events.add(new GestureEvent(this, null, TouchAction.Start, stepTime, new Point((int) xSecond, (int) ySecond)));

		for (int i = 0; i < steps - 2; i++) {
			x += (stepDistance * angleX);
			y += (stepDistance * angleY);

			xSecond -= (stepDistance * angleX);
			ySecond -= (stepDistance * angleY);

			events.add(new GestureEvent(this, new Point((int) x, (int) y), TouchAction.Move, stepTime, new Point((int) xSecond, (int) ySecond)));
		}

		x += stepDistance * angleX;
		y += stepDistance * angleY;

		xSecond -= stepDistance * angleX;
		ySecond -= stepDistance * angleY;

		events.add(new GestureEvent(this, new Point((int) x, (int) y), TouchAction.Move, stepTime, new Point((int) xSecond, (int) ySecond)));
		// The second pointer lifts before the first.
		events.add(new GestureEvent(this, null, TouchAction.End, stepTime, new Point((int) xSecond, (int) ySecond)));
		events.add(new GestureEvent(this, new Point((int) x, (int) y), TouchAction.End, stepTime));

		return events;
	}
}
