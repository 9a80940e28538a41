/*
 * Page tracked under the name "rate app" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class RateAppTrackPage extends TrackablePage {
    public RateAppTrackPage() {
        super("rate app");
    }
}
