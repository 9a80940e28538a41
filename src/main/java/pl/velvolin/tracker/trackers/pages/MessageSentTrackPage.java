/*
 * Page "message sent" with the action "message". setAdId fills the inherited builder and returns
 * this for chaining.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePageWithAction;

public class MessageSentTrackPage extends TrackablePageWithAction {
    public MessageSentTrackPage() {
        super("message sent", "message");
    }

    public MessageSentTrackPage setAdId(String adId){
        paramBuilder.setAdId(adId);
        return this;
    }
}
