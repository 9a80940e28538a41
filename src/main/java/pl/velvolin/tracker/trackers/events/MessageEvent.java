/*
 * Reports "Tap_Message" first to GATracker and then to Atinternet. It passes the caller's adId as
 * the second parent constructor argument, where sibling events pass null.
 */
package pl.velvolin.tracker.trackers.events;

import android.content.Context;

import pl.velvolin.tracker.Atinternet;
import pl.velvolin.tracker.GATracker;
import pl.velvolin.tracker.trackers.TrackableEvent;

public class MessageEvent extends TrackableEvent{

    public MessageEvent(String adId) {
        super("Tap_Message", adId);
    }

    @Override
    public void track(Context context) {
        GATracker.trackEvent(eventName);
        Atinternet.event(eventName);
    }
}
