/*
 * Sends "Call/Sms" with the context to Adx.trackEvent. CallToAdEvent sends the same name, so Adx
 * sees both alike.
 */
package pl.velvolin.tracker.trackers.events;

import android.content.Context;

import pl.velvolin.tracker.Adx;
import pl.velvolin.tracker.trackers.TrackableEvent;

public class SMSToAdEvent extends TrackableEvent {
    public SMSToAdEvent() {
        super("Call/Sms");
    }

    @Override
    public void track(Context context) {
        Adx.trackEvent(context, eventName);
    }
}
