/*
 * Reports spinner selection changes as SelectItemAt action events, using the same flush-on-prepare
 * and compare-on-commit scheme as SeekBarWatcher.
 */
package com.garsavio.android.instrumentation;

import android.view.View;
import android.widget.AbsSpinner;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.elementtree.ViewElement;
import com.garsavio.android.events.ActionEvent;
import com.garsavio.communication.EventAggregator;

public class SpinnerWatcher implements ViewListener {

	/**
	 * Starting at -1, which is AdapterView.INVALID_POSITION, means a spinner with no selection
	 * does not produce an event.
	 */
	int lastPosition = -1;
	EventAggregator aggregator = new EventAggregator();

	@Override
	public void onPrepare(View current) {
		aggregator.SendNow();
		if (current instanceof AbsSpinner)
			lastPosition = ((AbsSpinner) current).getSelectedItemPosition();
	}

	@Override
	public void onCommit(View current) {
		if (current instanceof AbsSpinner)
		{
			int selectedItemPosition = ((AbsSpinner) current).getSelectedItemPosition();
			// E.g. baseline 2 and selection 4 enqueues SelectItemAt 4 and stores 4 as the new
			// baseline.
			if (selectedItemPosition != lastPosition)
			{
				ElementNode elm = GarsavioAndroidAutomation.getElementCache().findElement(current);
				if (elm == null ){
					elm = new ViewElement(current, null);
				}
				aggregator.Enqueue(new ActionEvent(elm, "SelectItemAt", selectedItemPosition, null),
						1000,
						GarsavioAndroidAutomation.getEventCapture());
				lastPosition = selectedItemPosition;
			}
		}
	}
}
