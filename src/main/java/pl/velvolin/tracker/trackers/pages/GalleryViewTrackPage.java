/*
 * Page tracked under the name "gallery view" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class GalleryViewTrackPage extends TrackablePage{

    public GalleryViewTrackPage() {
        super("gallery view");
    }
}
