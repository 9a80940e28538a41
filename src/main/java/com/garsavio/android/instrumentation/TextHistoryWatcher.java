/*
 * Turns edits in a focused EditText into SetValueEvent objects and picks the field by remembered
 * text. A buffer of up to 20 TextEntry objects, keyed by element id, holds the text last seen for
 * each field. A focused field becomes current only once its text differs from that entry. onCommit
 * then treats a focus change as a new baseline and enqueues later text differences.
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

public class TextHistoryWatcher implements ViewListener {

	TextEntryBuffer recentTexts = new TextEntryBuffer(20);
	String lastText = null;
	EventAggregator eventAggregator = new EventAggregator();
	EditText focusedText = null; // keeping a reference to the EditText

	/**
	 * 
	 * Record the first value of the EditText after changing the focus
	 */
	private void recordText(EditText et) {
		this.eventAggregator.SendNow();
		if (EditText.class.isInstance(et)) {
			this.lastText = et.getText().toString();
		}
	}

	private void enqueueEvent(SetValueEvent newEvent) {
		this.eventAggregator.Enqueue(newEvent, 1000,
				GarsavioAndroidAutomation.getEventCapture());
	}

	// Returns the first focused EditText whose text changed since it was last
	// seen, otherwise the currently tracked one
	private EditText findFocusedEditText() {

		List<EditText> editTexts = GarsavioAndroidAutomation.getElementCache()
				.getEditTexts();

		// Starting from the tracked field means that when no change is found, focus stays where it
		// was, possibly null.
		EditText result = this.focusedText;
		
		for (EditText ev : editTexts) {
			try {
				if (!ev.hasFocus()) {
					continue;
				}
				int pathHash = GarsavioAndroidAutomation.getElementCache().findElement(ev).getId();

				// A field seen for the first time is stored and skipped, so it is never picked on
				// that pass. Example: id 7 focused with "a" is stored; a later pass with "ab"
				// updates the entry and returns the field.
				if (!recentTexts.containsHash(pathHash)) {
					recentTexts.addEntry(new TextEntry(pathHash, ev.getText()
							.toString()));
					continue;
				} else {
					String storedText = recentTexts.textFor(pathHash);
					String currentText = ev.getText().toString();

					if (storedText.equals(currentText)) {
						continue;
					} else {
						recentTexts.updateText(pathHash, currentText);
					}

				}
				result = ev;
				break;

			} catch (Exception e) {
				// A field whose lookup throws is logged and skipped.
				Log2.logException(e);
			}
		}
		return result;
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
				// On the commit where focus moved, the current text is only the baseline, so no
				// event is queued.
				if (!wasFocused) {

					ElementNode element = GarsavioAndroidAutomation.getElementCache().findElement(curretFocus);
					if (element == null) {
						element = new ViewElement(curretFocus, null);
					}
					if (element.getView().isShown()) {
						enqueueEvent(new SetValueEvent(element, "Text", currentText));
					}
				}

			}
			this.lastText = currentText;
		}

	}

}
