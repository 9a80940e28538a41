/*
 * Page tracked under the name "observed ads" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class ObsAdsTrackPage extends TrackablePage {
    public ObsAdsTrackPage() {
        super("observed ads");
    }
}
