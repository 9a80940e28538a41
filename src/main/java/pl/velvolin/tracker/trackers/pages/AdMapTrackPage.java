/*
 * Page tracked under the name "ad map" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class AdMapTrackPage extends TrackablePage {
    public AdMapTrackPage() {
        super("ad map");
    }
}
