/*
 * Reports only to Atinternet, and does so under the literal "message" rather than its own name
 * "Message". This is the same value MessageSentEvent sends there.
 */
package pl.velvolin.tracker.trackers.events;

import android.content.Context;

import pl.velvolin.tracker.Atinternet;
import pl.velvolin.tracker.trackers.TrackableEvent;

public class MessageingEvent extends TrackableEvent {
    public MessageingEvent() {
        super("Message", null);
    }

    @Override
    public void track(Context context) {
        Atinternet.event("message");
    }
}
