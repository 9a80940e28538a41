/*
 * Records which view the user last pressed so other code can ask for the focused view. On each
 * ACTION_DOWN, onTouch looks up the element under the raw screen point and takes its view; if
 * there is none, it falls back to the focused view of the current activity. The result lives in
 * one static field that all instances share and that a static lock guards.
 */
package com.garsavio.android.instrumentation;

import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.elementtree.ActivityElement;
import com.garsavio.android.elementtree.DeviceElement;

public class FocusTracker implements TouchListener {

	final private static Object lock = new Object();

	private static View focusedView = null;

	public static View getFocusedView() {

		synchronized (lock) {
			return focusedView;
		}

	}

	/**
	 * Any exception while walking from device to activity to focus yields null instead.
	 */
	private static View findFallbackFocus() {
		try {
			DeviceElement device = (DeviceElement) GarsavioAndroidAutomation.getElementLocator()
					.getRootElement();
			ActivityElement currentFocusNode = device.getActivityElement();

			if (currentFocusNode != null) {
				return currentFocusNode.getActivity().getCurrentFocus();
			}
		} catch (Exception e) {
			// no focus available
		}

		return null;

	}

	public static void setFocusedView(View focusedView) {
		synchronized (lock) {
			FocusTracker.focusedView = focusedView;
		}

	}

	@Override
	public void onTouch(MotionEvent e, View v) {
		// Only a press starts a lookup; moves and releases leave the stored view unchanged.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {

			ElementNode clickNode = GarsavioAndroidAutomation.getElementLocator()
					.findElementAt(e.getRawX(), e.getRawY());

			View touchedView = null;
			if (clickNode != null) {
				touchedView = clickNode.getView();
			}

			if (touchedView == null) {
				touchedView = findFallbackFocus();
			}

			// Stored even when null, which clears the focused view.
			setFocusedView(touchedView);

		}

	}

}
