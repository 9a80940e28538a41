/*
 * Records each gesture from ACTION_DOWN to ACTION_UP as copied MotionEvents and thins nearly
 * straight runs of points as events arrive. On ACTION_UP the kept events become TouchStart,
 * TouchMove and TouchEnd events attributed to the first child of the root node.
 */
package com.garsavio.android.instrumentation;

import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.events.TouchEvent;
import com.garsavio.contracts.PropertyProvider;
import com.garsavio.hash.Vector2;
import com.garsavio.util.Log2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Records touch gesture in form of TouchEvents.
 */
public class TouchRecorder implements TouchListener {

	// List of touch events, each belonging to a touch gesture
	private List touchEvents = new ArrayList();

	/* Some touch events are not relevant and can be removed. Those are
	 * ones that represent nearly collinear points.
	 */
	private void pruneCollinearPoints() {

		// Scans from the start and drops at most one middle point per call; index 0 and the newest
		// event are never removed, so a gesture's DOWN and UP both reach sendGesture.
		for(int i = 2; i < touchEvents.size(); i++) {

			Vector2 p1 = toPoint((MotionEvent)touchEvents.get(i-2));
			Vector2 p2 = toPoint((MotionEvent)touchEvents.get(i-1));
			Vector2 p3 = toPoint((MotionEvent)touchEvents.get(i+0));

			Vector2 v1 = Vector2.subtract(p1, p2);
			Vector2 v2 = Vector2.subtract(p1, p3);

			v1.normalize();
			v2.normalize();

			// Compares the absolute normalizedCross of the two unit directions from p1 with 0.8;
			// below it, p2 counts as lying close to the line from p1 to p3.
			double angle = Math.abs(v1.normalizedCross(v2));
			if(angle < 0.8) {
				touchEvents.remove(i - 1);
				break;
			}
		}
	}

	/* Transforms recorded gesture into touch events and sends them */
	private void sendGesture() {

		// The list is not cleared here; the next ACTION_DOWN clears it.
		for(Iterator i = touchEvents.iterator(); i.hasNext();) {
			MotionEvent e = (MotionEvent)i.next();
			PropertyProvider touchEvent = createEvent(e);
			if (touchEvent != null) {
				GarsavioAndroidAutomation.getEventCapture().addListener(touchEvent);
			}
		}
	}

	private Vector2 toPoint(MotionEvent ev) {
		return new Vector2(ev.getRawX(), ev.getRawY());
	}

	private PropertyProvider createEvent(MotionEvent e) {
		PropertyProvider touchEvent = null;

		try {
			List rootNodes = GarsavioAndroidAutomation.getRootNode().getChildren();
			ElementNode sourceNode;
			if(rootNodes != null && !rootNodes.isEmpty())
				sourceNode = ((ElementNode)rootNodes.get(0));
			else
				return null;

			// Other actions, such as CANCEL or pointer actions, leave type null, so no event is
			// made and sendGesture skips them.
			String type = null;

			if(e.getAction() == MotionEvent.ACTION_DOWN)
				type = "TouchStart";

			if(e.getAction() == MotionEvent.ACTION_MOVE)
				type = "TouchMove";

			if(e.getAction() == MotionEvent.ACTION_UP)
				type = "TouchEnd";

			if(type != null)
				touchEvent = new com.garsavio.android.events.TouchEvent(type, sourceNode, e);

		} catch (Exception ex) {
			Log2.logException(ex);
		}

		return touchEvent;
	}

	@Override
	public void onTouch(MotionEvent event, View touchView) {
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			touchEvents.clear();

		// obtain(event) stores a copy, since the framework may recycle the event passed in.
		touchEvents.add(MotionEvent.obtain(event));

		if(touchEvents.size() > 2)
			pruneCollinearPoints();

		if(event.getAction() == MotionEvent.ACTION_UP)
			sendGesture();
	}
}
