/*
 * Reports SeekBar progress changes as SetValueEvents on Value: onPrepare flushes pending events
 * and records a baseline, and each onCommit compares the current progress against it.
 */
package com.garsavio.android.instrumentation;

import android.view.View;
import android.widget.SeekBar;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.elementtree.ViewElement;
import com.garsavio.android.events.SetValueEvent;
import com.garsavio.communication.EventAggregator;

public class SeekBarWatcher implements ViewListener {

	int lastProgress = -1;
	EventAggregator aggregator = new EventAggregator();

	@Override
	public void onPrepare(View current) {
		aggregator.SendNow();

		if(SeekBar.class.isInstance(current))
			lastProgress = ((SeekBar) current).getProgress();
	}

	@Override
	public void onCommit(View current) {
		// check if the progress has changed
		if(SeekBar.class.isInstance(current))
		{
			int progress =((SeekBar) current).getProgress();
			// E.g. baseline 30 and progress 45 sends Value 45 and moves the baseline to 45, so
			// later polls at 45 stay quiet.
			if (progress != lastProgress)
			{
				ElementNode elm = GarsavioAndroidAutomation.getElementCache().findElement(current);
				// Views not found in the cache are wrapped in a parentless ViewElement.
				if (elm == null )
					elm = new ViewElement(current, null);
				aggregator.Enqueue(new SetValueEvent(elm, "Value", progress),
						1000, GarsavioAndroidAutomation.getEventCapture());

				lastProgress = progress;
			}
		}
	}
}
