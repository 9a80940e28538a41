/*
 * A Runnable that hides the soft keyboard and must run on the UI thread; KeyboardHelper posts it
 * with runOnUiThread. It is built for either an activity or one EditText, and run handles
 * whichever was given.
 */
package com.garsavio.android.logging;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garsavio.android.GarsavioAndroidAutomation;

class HideKeyboardTask implements Runnable {
	Activity activity;
	EditText editText;

    public HideKeyboardTask(Activity activity) {
    	this.activity = activity;
    	this.editText = null;
    }

    public HideKeyboardTask(EditText editText) {
    	this.activity = null;
    	this.editText = editText;
    }

	@Override
	public void run() {
		if (this.activity != null) {
			InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
			// Also sets the window's soft-input mode to always hidden, so the keyboard stays
			// hidden and is not just closed once.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		
		if (this.editText != null) {
	        // The input service comes from the root node's activity, not from the field's own
	        // context.
	        InputMethodManager imm = (InputMethodManager)GarsavioAndroidAutomation.getRootNode().getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			int inputType = editText.getInputType(); // backup the input type
			// The type is saved first and restored right after, so the field ends with its
			// original input type; only the short switch to TYPE_NULL is meant to drop soft input.
			editText.setInputType(InputType.TYPE_NULL); // disable soft input
			editText.setInputType(inputType); // restore input type
		}
	}
}
