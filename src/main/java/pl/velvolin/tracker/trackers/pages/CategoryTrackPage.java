/*
 * Page tracked under the name "category page" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class CategoryTrackPage extends TrackablePage {
    public CategoryTrackPage() {
        super("category page");
    }
}
