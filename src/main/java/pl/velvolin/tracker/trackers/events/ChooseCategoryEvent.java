/*
 * Event named "Choose_Category" whose track override has an empty body, so tracking it reports
 * nothing.
 */
package pl.velvolin.tracker.trackers.events;

import android.content.Context;

import pl.velvolin.tracker.trackers.TrackableEvent;

public class ChooseCategoryEvent extends TrackableEvent {
    public ChooseCategoryEvent() {
        super("Choose_Category", null);
    }

    @Override
    public void track(Context context) {

    }
}
