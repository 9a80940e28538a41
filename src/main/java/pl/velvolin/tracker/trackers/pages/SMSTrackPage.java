/*
 * Page "sms" with the action "SMS", which matches SmsEvent's name. setAdId chains into the
 * inherited builder.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePageWithAction;

public class SMSTrackPage extends TrackablePageWithAction {

    public SMSTrackPage(){
        super("sms", "SMS");
    }

    public SMSTrackPage setAdId(String adId){
        paramBuilder.setAdId(adId);
        return this;
    }
}
