/*
 * Page "ad view" with the action "loaded". The GTM push runs in the constructor, so each new
 * instance pushes once even if track is never called.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.GTM;
import pl.velvolin.tracker.trackers.TrackablePageWithAction;

public class AdViewTrackPage extends TrackablePageWithAction {

    public AdViewTrackPage() {
        super("ad view", "loaded");

        GTM.pushEvent("ad view");
    }

    public AdViewTrackPage setAdId(String adId){
        paramBuilder.setAdId(adId);
        return this;
    }
}
