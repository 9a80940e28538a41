/*
 * Event named "Message_Submit_Form" whose track override has an empty body, so tracking it reports
 * nothing.
 */
package pl.velvolin.tracker.trackers.events;

import android.content.Context;

import pl.velvolin.tracker.trackers.TrackableEvent;

public class SubmitMessageFormEvent extends TrackableEvent {
    public SubmitMessageFormEvent() {
        super("Message_Submit_Form", null);
    }

    @Override
    public void track(Context context) {

    }
}
