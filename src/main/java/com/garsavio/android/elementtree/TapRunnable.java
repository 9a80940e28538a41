/*
 * Synthesizes one tap at x, y as a down event followed by an up event, both delivered to the
 * owner's activity.
 */
package com.garsavio.android.elementtree;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

	class TapRunnable implements Runnable {
		final ActivityElement owner;
		float x,y;
		Activity activity;

		public TapRunnable(ActivityElement owner, float x, float y, Activity a){
			this.owner = owner;
			this.x = x;
			this.y = y;
			this.activity = a;
		}

		@Override
		public void run() {
			// Both timestamps lie in the past: at uptime 10000 the down is stamped 9900 and the up
			// 9950, a 50 ms press.
			long downTime = SystemClock.uptimeMillis() - 100;
			MotionEvent event = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
			// Dispatched through the activity's window, so the view under x, y gets it.
			owner.activity.dispatchTouchEvent(event);
			MotionEvent event2 = MotionEvent.obtain(downTime, SystemClock.uptimeMillis() - 50, MotionEvent.ACTION_UP, x, y, 0);
			owner.activity.dispatchTouchEvent(event2);

		}
}
