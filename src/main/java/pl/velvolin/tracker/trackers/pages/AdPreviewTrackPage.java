/*
 * Page tracked under the name "ad preview" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class AdPreviewTrackPage extends TrackablePage {
    public AdPreviewTrackPage() {
        super("ad preview");
    }
}
