/*
 * Reports list scrolling. onPrepare notes the first visible row of a ListView root. If that row
 * has changed, onCommit builds a ScrollToIndex action for the cached element and passes it to this
 * listener's own EventAggregator with 500 and the event capture.
 */
package com.garsavio.android.instrumentation;

import android.view.View;
import android.widget.ListView;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.events.ActionEvent;
import com.garsavio.communication.EventAggregator;

public class ListScrollListener implements ViewListener {

	private int firstVisibleIndex = -1;
	private EventAggregator eventAggregator = new EventAggregator();

	public void onPrepare(View decorView) {
		this.eventAggregator.SendNow();

		// A root that is not a ListView keeps the previous baseline.
		if (ListView.class.isInstance(decorView)) {
			firstVisibleIndex = ((ListView) decorView)
					.getFirstVisiblePosition();
		}

	}

	public void onCommit(View decorView) {

		if (ListView.class.isInstance(decorView)) {
			int newIndex = ((ListView) decorView).getFirstVisiblePosition();
			if (newIndex != firstVisibleIndex) {
				ElementNode node = GarsavioAndroidAutomation.getElementCache().findElement(
						decorView);
				ActionEvent scrollEvent = new ActionEvent(node, "ScrollToIndex", newIndex,
						null);
				this.eventAggregator.Enqueue(scrollEvent, 500,
						GarsavioAndroidAutomation.getEventCapture());
				// Moving the baseline here means repeated commits without a prepare report each
				// row change only once.
				firstVisibleIndex = newIndex;
			}
		}
	}
}
