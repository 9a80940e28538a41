/*
 * Page "myaccount/login" whose constructor pushes the same name to GTM, so each new instance
 * pushes once on creation.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.GTM;
import pl.velvolin.tracker.trackers.TrackablePage;

public class MyAccountLoginTrackPage extends TrackablePage {
    public MyAccountLoginTrackPage() {
        super("myaccount/login");

        GTM.pushEvent("myaccount/login");
    }
}
