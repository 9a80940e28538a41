/*
 * Shows a long toast with the given text through the application context when run; any exception
 * is swallowed inside run.
 */
package com.garsavio.android.elementtree;

import android.content.Context;
import android.widget.Toast;

	class ToastRunnable implements Runnable {
		final ActivityElement owner;
		String text;

		public ToastRunnable(ActivityElement owner, String text) {
			this.owner = owner;
			this.text = text;
		}

		@Override
		public void run() {
		    try{
		          Context context = this.owner.activity.getApplicationContext();
		          Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		          toast.show();
		    	}
		    	catch(Exception ex){
		        }
		}
	};
