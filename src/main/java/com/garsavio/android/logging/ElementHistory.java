package com.garsavio.android.logging;

import com.garsavio.android.ElementNode;

/**
 * Static history of the last three nodes passed to setCurrent.
 */
public class ElementHistory {
	// Maximum age of the previous entry for it to still count as recent
	protected static long recentWindowMs = 500;

	static BoundedList history = new BoundedList(3);
	static ElementNode current = null;

	/*
	 * Returns the recent ElementNode from the history. A recentWindow timespan
	 * is given to check if the previous node is still recent
	 */
	public static ElementNode getRecent() {
		// An entry's timestamp is the time it was replaced. So this returns the previous node if
		// the current one was set less than recentWindowMs ago.
		HistoryEntry entry = getPrevious();
		if (entry != null
				&& (System.currentTimeMillis() - entry.timestamp) < recentWindowMs) {
			// Previous entry is inside the recent time window
			return entry.element;
		} else {
			// Previous entry falls outside the window, too long ago, return
			// current instead
			return getCurrent();
		}
	}

	protected static HistoryEntry getPrevious() {
		// Fewer than two entries means there is no previous node.
		if (history.size() < 2) {
			return null;
		}
		return (HistoryEntry) history.get(history.size() - 2);
	}

	// Returns the last element in the history
	public static ElementNode getCurrent() {
		return current;
	}

	/*
	 * Adds the node to the history
	 */
	public static void setCurrent(ElementNode current) {
		ElementHistory.current = current;
		if (!history.isEmpty()) {
			// Stamps the outgoing entry with the time of its replacement. The newest entry keeps
			// timestamp 0 until it is replaced.
			HistoryEntry entry = (HistoryEntry) history.getLast();
			entry.timestamp = System.currentTimeMillis();
		}
		history.addBounded(new HistoryEntry(current));
	}
}
