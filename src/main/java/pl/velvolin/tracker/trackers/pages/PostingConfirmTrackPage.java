/*
 * Page "posting confirm page" with the action "posted_logged". The constructor pushes the page
 * name to GTM when each instance is created.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.GTM;
import pl.velvolin.tracker.trackers.TrackablePageWithAction;

public class PostingConfirmTrackPage extends TrackablePageWithAction {
    public PostingConfirmTrackPage() {
        super("posting confirm page", "posted_logged");

        GTM.pushEvent("posting confirm page");
    }
}
