/*
 * Page tracked under the name "info" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class InfoTrackPage extends TrackablePage {
    public InfoTrackPage() {
        super("info");
    }
}
