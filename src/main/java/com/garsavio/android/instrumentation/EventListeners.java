/*
 * Keeps one process-wide static list of EventHandler objects and calls each of them, in the order
 * added, for every notified event; every caller shares the same list.
 */
package com.garsavio.android.instrumentation;

import java.util.ArrayList;

public class EventListeners {

	public static final int EVENT_START = 0;

	public static final int EVENT_END = 1;

	static ArrayList<EventHandler> listeners = new ArrayList<EventHandler>();

	public static void addListener(EventHandler handler) {
		// Membership is tested with equals, so re-adding the same handler changes nothing.
		if (!listeners.contains(handler)) {
			listeners.add(handler);
		}
	}

	public static void notifyListeners(int eventType, Object arg) {
		for (EventHandler e : listeners) {
			e.onEvent(eventType, arg);
		}
	}

	public static void clearListeners() {
		listeners.clear();
	}
}
