/*
 * Callback receiving a MotionEvent and a view; implementations here tolerate a null view.
 */
package com.garsavio.android.instrumentation;

import android.view.MotionEvent;
import android.view.View;

public interface TouchListener {
	public void onTouch(MotionEvent e, View v);
}
