/*
 * Reports "Submit_Form" first to GATracker and then to Atinternet, with no extra params. Null goes
 * as the second parent constructor argument.
 */
package pl.velvolin.tracker.trackers.events;

import android.content.Context;

import pl.velvolin.tracker.Atinternet;
import pl.velvolin.tracker.GATracker;
import pl.velvolin.tracker.trackers.TrackableEvent;

public class SubmitFormEvent extends TrackableEvent {
    public SubmitFormEvent() {
        super("Submit_Form", null);
    }

    @Override
    public void track(Context context) {
        GATracker.trackEvent(eventName);
        Atinternet.event(eventName);
    }
}
