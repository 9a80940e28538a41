/*
 * Base for events whose track sends only their name to Atinternet.event, so subclasses just pick
 * the name. Null goes as the second parent constructor argument.
 */
package pl.velvolin.tracker.trackers.events;

import android.content.Context;

import pl.velvolin.tracker.Atinternet;
import pl.velvolin.tracker.trackers.TrackableEvent;

public abstract class AtInternetTrackEvent extends TrackableEvent{

    public AtInternetTrackEvent(String eventName) {
        super(eventName, null);
    }

    @Override
    public void track(Context context) {
        Atinternet.event(eventName);
    }
}
