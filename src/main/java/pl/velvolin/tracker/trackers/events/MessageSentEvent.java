/*
 * Reports a sent message to two trackers. Atinternet receives the literal "message" rather than
 * the event name, while GTM receives "Email sent" together with the context.
 */
package pl.velvolin.tracker.trackers.events;

import android.content.Context;

import pl.velvolin.tracker.Atinternet;
import pl.velvolin.tracker.GTM;
import pl.velvolin.tracker.trackers.TrackableEvent;

public class MessageSentEvent extends TrackableEvent {
    public MessageSentEvent() {
        super("Email sent", null);
    }

    @Override
    public void track(Context context) {
        Atinternet.event("message");
        GTM.pushEvent(context, eventName);
    }
}
