/*
 * Pairs an element with a public timestamp that stays 0 until assigned.
 */
package com.garsavio.android.logging;

import com.garsavio.android.ElementNode;

public class HistoryEntry {

	public long timestamp;

	public ElementNode element;

	public HistoryEntry(ElementNode element) {

		this.element = element;

	}

}
