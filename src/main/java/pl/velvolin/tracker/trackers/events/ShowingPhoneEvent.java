/*
 * Sends "showing phone" to Atinternet through super.track, then pushes the same name with the
 * context to GTM.
 */
package pl.velvolin.tracker.trackers.events;

import android.content.Context;

import pl.velvolin.tracker.GTM;

public class ShowingPhoneEvent extends AtInternetTrackEvent {
    public ShowingPhoneEvent() {
        super("showing phone");
    }

    @Override
    public void track(Context context) {
        super.track(context);
        GTM.pushEvent(context, eventName);
    }
}
