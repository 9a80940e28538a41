/*
 * Event named "Tap_Post" whose track override is empty, so tracking it reports nothing.
 */
package pl.velvolin.tracker.trackers.events;

import android.content.Context;

import pl.velvolin.tracker.trackers.TrackableEvent;

public class TapPostEvent extends TrackableEvent{

    public TapPostEvent() {
        super("Tap_Post", null);
    }

    @Override
    public void track(Context context) {

    }
}
