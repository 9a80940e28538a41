/*
 * Page tracked under the name "search form" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class SearchFormTrackPage extends TrackablePage {
    public SearchFormTrackPage() {
        super("search form");
    }
}
