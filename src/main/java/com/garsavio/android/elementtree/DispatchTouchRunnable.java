/*
 * Carries a MotionEvent to the owning activity's dispatchTouchEvent when run, which
 * ActivityElement arranges on the UI thread through View.post.
 */
package com.garsavio.android.elementtree;

import android.view.MotionEvent;

	class DispatchTouchRunnable implements Runnable {
		final ActivityElement owner;
		MotionEvent event;

		public DispatchTouchRunnable(ActivityElement owner, MotionEvent event){
			this.owner = owner;
			this.event = event;
		}

		@Override
		public void run() {
			owner.activity.dispatchTouchEvent(event);
		}
	}
