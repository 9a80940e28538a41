/*
 * Prints each replay as "EV: Replay <name>" to standard output, followed by the target node's
 * simple class name, or "null" when no node is given.
 */
package com.garsavio.android.logging;

import com.garsavio.android.ElementNode;
import com.garsavio.android.events.BaseEvent;
import com.garsavio.util.Log2;

import java.util.Properties;

public class EventLogger extends Log2 {
	private static String formatProperties(Properties props) {
		return props.toString();
	}

	public static void onReplayEvent(ElementNode elementNode, BaseEvent event) {
	}

	public static void logReplay(ElementNode elementNode, String eventName) {
        System.out.println("EV: Replay " + eventName + "   " + describeTarget(elementNode));
	}

    private static String describeTarget(ElementNode elementNode) {
        if (elementNode == null) {
            return "null";
        }
        // Only the runtime class's simple name appears, so two nodes of the same type print
        // identically.
        return elementNode.getClass().getSimpleName();
    }
}
