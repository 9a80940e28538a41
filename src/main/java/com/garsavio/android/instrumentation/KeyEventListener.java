/*
 * Turns key releases into recorded key events. A press builds a KeySequenceEvent for its key code.
 * A release more than 500 ms of uptime after the last accepted one, on a special key, fires open
 * aggregated events and hands that pending event to event capture.
 */
package com.garsavio.android.instrumentation;

import android.os.SystemClock;
import android.view.KeyEvent;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.events.KeySequenceEvent;
import com.garsavio.communication.EventAggregator;
import com.garsavio.util.KeyCodes;

public class KeyEventListener implements KeyListener {

	double lastKeyTime = 0;
	ElementNode lastElement = null;
	KeySequenceEvent lastKeyEvent = null;

	public void onKey(KeyEvent e) {

		if (e.getAction() == KeyEvent.ACTION_DOWN) {
			lastKeyEvent = new KeySequenceEvent(e.getKeyCode());
		}

		// the key was released; record it if enough time passed since the last one

		if (e.getAction() == KeyEvent.ACTION_UP) {
			double now = SystemClock.uptimeMillis();
			// Example: releases at 1000 and 1300 ms differ by 300, so the second is ignored and
			// lastKeyTime stays 1000.
			if (Math.abs(lastKeyTime - now) > 500) {

				lastKeyTime = now;

				if (KeyCodes.isSpecialKeyCode(e.getKeyCode())) {
					// check to fire delayed events
					EventAggregator.FireAllOpenEvents();

					GarsavioAndroidAutomation.getEventCapture().addListener(lastKeyEvent);
				}

			}
			
			// Runs for every volume-up release, whether or not the 500 ms gate passed.
			if (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				GarsavioAndroidAutomation.showDisplayInfo();
			}
		}

	}

}
