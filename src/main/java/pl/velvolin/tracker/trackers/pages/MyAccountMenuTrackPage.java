/*
 * Page tracked under the name "myaccount/menu" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class MyAccountMenuTrackPage extends TrackablePage {
    public MyAccountMenuTrackPage() {
        super("myaccount/menu");
    }
}
