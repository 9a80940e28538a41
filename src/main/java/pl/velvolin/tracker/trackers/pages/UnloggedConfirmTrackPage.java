/*
 * Page "posting confirm unlogged" with the action "posted_unlogged", the name PostAdNotLoggedEvent
 * reports.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePageWithAction;

public class UnloggedConfirmTrackPage extends TrackablePageWithAction {
    public UnloggedConfirmTrackPage() {
        super("posting confirm unlogged", "posted_unlogged");
    }
}
