/*
 * Page "phone" with the action "showing phone", the name ShowingPhoneEvent reports. setAdId chains
 * into the inherited builder.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePageWithAction;

public class PhoneTrackPage extends TrackablePageWithAction {
    public PhoneTrackPage() {
        super("phone", "showing phone");
    }

    public PhoneTrackPage setAdId(String adId){
        paramBuilder.setAdId(adId);
        return this;
    }
}
