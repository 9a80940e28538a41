/*
 * Classifies a press and release into click or long-click events. onTouch stores the element, a
 * copied event and the wall-clock time for ACTION_DOWN and ACTION_UP. On release, or on an
 * EVENT_END broadcast when no release came, checkGesture compares the two. Both points must lie
 * within 30 px of each other; elapsed time then gives a plain click under 800 ms or a long click
 * under 5000 ms. Firing clears the pair.
 */
package com.garsavio.android.instrumentation;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.events.ClickEvent;
import com.garsavio.android.logging.ViewClassifier;
import com.garsavio.android.webview.WebViewRegistry;
import com.garsavio.communication.EventAggregator;

public class TouchGestureDetector implements EventHandler, TouchListener {

	static final double TAP_DISTANCE = 30.0;

	static final int DOUBLE_TAP_TIMEOUT = 800;
	static final int LONG_TAP_TIMEOUT = 5000;

	ElementNode downElement = null;
	ElementNode upElement = null;
	MotionEvent downEvent = null;
	MotionEvent upEvent = null;
	long downTime = 0;
	long upTime = 0;
	final Object lock = new Object();

	public TouchGestureDetector() {
		// Registering here lets EVENT_END broadcasts from EventListeners reach onEvent.
		EventListeners.addListener(this);
	}

	private void fireGesture(ElementNode node, MotionEvent e, boolean isLongTap) {

		ClickEvent clickEvent = new ClickEvent(node, e, isLongTap);
		GarsavioAndroidAutomation.getEventCapture().addListener(clickEvent);
		// Clearing both elements stops the same pair from being fired again.
		downElement = null;
		upElement = null;
	}

	private void checkGesture() {

		synchronized (lock) {
			if (downElement != null && upElement != null) {
				// With the WebViewRegistry enabled, a pair involving a WebView fires nothing here.
				if (!WebViewRegistry.isEnabled()
						|| (!(downElement.getView() instanceof WebView) && !(upElement
								.getView() instanceof WebView))) {
					EventAggregator.FireAllOpenEvents();
					// Example: down at (100,100) and up at (110,120) lie about 22.4 px apart;
					// after 300 ms this is a plain click, after 2000 ms a long click, after 6000
					// ms neither.
					if (isDoubleTap()) {
						fireGesture(downElement, downEvent, false);
					} else if (isLongTap()) {
						fireGesture(downElement, downEvent, true);
					}
				}
			}
		}
	}

	private boolean isDoubleTap() {
		float dx = Math.abs(downEvent.getRawX() - upEvent.getRawX());
		float dy = Math.abs(downEvent.getRawY() - upEvent.getRawY());

		return (Math.sqrt(dx * dx + dy * dy) < TAP_DISTANCE
				&& (upTime - downTime) < DOUBLE_TAP_TIMEOUT);
	}

	private boolean isLongTap() {
		float dx = Math.abs(downEvent.getRawX() - upEvent.getRawX());
		float dy = Math.abs(downEvent.getRawY() - upEvent.getRawY());

		return (Math.sqrt(dx * dx + dy * dy) < TAP_DISTANCE
				&& (upTime - downTime) < LONG_TAP_TIMEOUT);
	}

	private ElementNode findElement(MotionEvent e, View v) {
		ElementNode node;
		// A null view or an unknown widget is located by screen point; a known widget is looked up
		// in the cache first, falling back to the point.
		if (v == null || !ViewClassifier.isKnownWidget(v)) {
			node = GarsavioAndroidAutomation.getElementLocator().findElementAt(e.getRawX(),
					e.getRawY());
		} else {
			node = GarsavioAndroidAutomation.getElementCache().findElement(v);
			if (node == null) {
				node = GarsavioAndroidAutomation.getElementLocator().findElementAt(
						e.getRawX(), e.getRawY());
			}

		}
		return node;
	}

	@Override
	public void onEvent(int eventType, Object arg) {
		if (eventType == EventListeners.EVENT_END) {
			long dt = System.currentTimeMillis() - downTime;
			// Example: a down at 1000 ms and EVENT_END at 1300 ms give dt 300, so the down is
			// replayed as its own release with zero distance.
			if (downElement != null && upElement == null
					&& (dt < DOUBLE_TAP_TIMEOUT)) {
				// an imaginary up-event
				upElement = downElement;
				upEvent = downEvent;
				upTime = System.currentTimeMillis();
				checkGesture();
			}
		}
	}

	@Override
	public void onTouch(MotionEvent e, View v) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downElement = findElement(e, v);
			// obtain copies the event, so the stored copy stays usable after the framework reuses
			// the original.
			downEvent = MotionEvent.obtain(e);
			downTime = System.currentTimeMillis();
			upElement = null;
		}
		if (e.getAction() == MotionEvent.ACTION_UP) {
			upElement = findElement(e, v);
			upEvent = MotionEvent.obtain(e);
			upTime = System.currentTimeMillis();
			checkGesture();
		}
	}

}
