/*
 * Page "posting form" with the action "posting". The constructor pushes "posting form" to GTM on
 * each instantiation.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.GTM;
import pl.velvolin.tracker.trackers.TrackablePageWithAction;

public class PostFormTrackPage extends TrackablePageWithAction {

    public PostFormTrackPage() {
        super("posting form", "posting");

        GTM.pushEvent("posting form");
    }
}
