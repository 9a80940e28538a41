/*
 * Detects edits in the focused EditText and reports them as SetValueEvent objects. Each onCommit
 * finds the focused field that sits on top. A focus change counts as a new baseline: the
 * aggregator is flushed and the field's text is stored. Later commits enqueue a Text value
 * whenever the text differs from the last one seen. lastText and focusedText carry this state from
 * one commit to the next.
 */
package com.garsavio.android.instrumentation;

import android.view.View;
import android.widget.EditText;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.elementtree.ViewElement;
import com.garsavio.android.events.SetValueEvent;
import com.garsavio.communication.EventAggregator;
import com.garsavio.util.Log2;

import java.util.List;

public class TextChangeWatcher implements ViewListener {

	String lastText = null;
	EventAggregator eventAggregator = new EventAggregator();
	EditText focusedText = null; // keeping a reference to the EditText

	/**
	 * 
	 * Record the first value of the EditText after changing the focus
	 */
	private void recordText(EditText et) {
		this.eventAggregator.SendNow();
		// A null field fails this check, so losing focus keeps the old baseline text.
		if (EditText.class.isInstance(et)) {
			this.lastText = et.getText().toString();
		}
	}

	private void enqueueEvent(SetValueEvent newEvent) {
		this.eventAggregator.Enqueue(newEvent, 1000,
				GarsavioAndroidAutomation.getEventCapture());
	}

	private EditText findFocusedEditText() {

		List<EditText> editTexts = GarsavioAndroidAutomation.getElementCache()
				.getEditTexts();

		for (EditText ev : editTexts) {
			try {
				if (ev.hasFocus()) {

					ElementNode newElement = GarsavioAndroidAutomation
							.getElementLocator().getTopLevel();
					ElementNode editTextElement = GarsavioAndroidAutomation
							.getElementCache().findElement(ev);

					// the found element should be on top

					if (!GarsavioAndroidAutomation.getElementLocator().isSameElement(
							editTextElement, newElement)) {
						continue;
					}

					return ev;
				}
			} catch (Exception e) {
				// A field whose checks throw is logged and the search moves on to the next one.
				Log2.logException(e);
			}
		}
		return null;
	}

	public void onPrepare(View decorview) {

	}

	public void onCommit(View decorview) {
		boolean wasFocused = false;
		EditText curretFocus = findFocusedEditText();
		if (curretFocus != this.focusedText) {

			recordText(curretFocus);
			this.focusedText = curretFocus;
			wasFocused = true;

		}

		if (curretFocus != null) {
			String currentText = curretFocus.getText().toString();

			if (!currentText.equals(this.lastText)) {
				// On the commit where focus arrived, the text is only a baseline. Example: a field
				// focused with "ab" stores "ab"; typing "c" gives "abc" on a later commit, which
				// is enqueued.
				if (!wasFocused) {

					ElementNode element = GarsavioAndroidAutomation
							.getElementCache().findElement(curretFocus);
					if (element == null) {
						element = new ViewElement(curretFocus, null);
					}
					if (element.getView().isShown()) {
						enqueueEvent(new SetValueEvent(element, "Text", currentText));
					}
				}

			}
			// Updated even when the view is hidden, so a change made while hidden is not reported
			// later.
			this.lastText = currentText;
		}

	}

}
