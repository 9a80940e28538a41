/*
 * A size-capped list of TextEntry objects, looked up by element hash; addEntry drops entries from
 * the head, so the oldest go first.
 */
package com.garsavio.android.instrumentation;

import java.util.LinkedList;

public class TextEntryBuffer extends LinkedList {
	private int maxSize;

	public TextEntryBuffer(int size) {
		this.maxSize = size;
	}

	/**
	 * Rewrites every entry with this hash, not only the first.
	 */
	final void updateText(int id, String text) {
		for (int i = 0; i < size(); i++) {
			TextEntry t = ((TextEntry) get(i));
			if (t.elementHash == id)
				t.text = text;
		}
	}

	public boolean addEntry(TextEntry t) {
		super.add(t);
		// Example: with maxSize 20, adding a 21st entry removes the first one added.
		while (size() > maxSize) {
			super.remove();
		}
		return true;
	}

	public boolean addEntryObject(Object o) {
		return addEntry((TextEntry) o);
	}

	public boolean containsHash(int hash) {
		boolean result = false;
		for (int i = 0; i < size(); i++) {
			if (((TextEntry) get(i)).elementHash == hash) {
				result = true;
				break;
			}
		}
		return result;

	}

	public String textFor(int id) {
		String result = null;

		for (int i = 0; i < size(); i++) {
			TextEntry t = (TextEntry) this.get(i);
			if (t.elementHash == id) {
				result = t.text;
				break;
			}
		}
		return result;
	}
}
