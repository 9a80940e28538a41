/*
 * Page "ad deleted" paired with the action "deleted", the same name AdDeletedEvent reports.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePageWithAction;

public class AdDeletingTrackPage extends TrackablePageWithAction {
    String actionType;

    public AdDeletingTrackPage() {
        super("ad deleted", "deleted");
    }
}
