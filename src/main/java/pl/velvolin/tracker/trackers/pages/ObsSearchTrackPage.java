/*
 * Page tracked under the name "observed searches" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class ObsSearchTrackPage extends TrackablePage {
    public ObsSearchTrackPage() {
        super("observed searches");
    }
}
