/*
 * Reports an "SMS" event to three trackers in turn: Atinternet with the params from the inherited
 * builder, then GATracker, then GTM.
 */
package pl.velvolin.tracker.trackers.events;

import android.content.Context;

import java.util.HashMap;

import pl.velvolin.tracker.Atinternet;
import pl.velvolin.tracker.GATracker;
import pl.velvolin.tracker.GTM;

public class SmsEvent extends TrackableEventWithExtraAdId {
    public SmsEvent() {
        super("SMS");
    }

    @Override
    public void track(Context context) {
        // The map is built on each track call from whatever setAdId stored before it.
        HashMap<String, String> xtraData = paramBuilder.build();
        Atinternet.event(eventName, xtraData);
        GATracker.trackEvent(eventName);

        GTM.pushEvent(eventName);
    }
}
