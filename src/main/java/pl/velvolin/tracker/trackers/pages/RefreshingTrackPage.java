/*
 * Page "refreshing" paired with the action "refreshed", the same name AdRefreshedEvent reports.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePageWithAction;

public class RefreshingTrackPage extends TrackablePageWithAction {
    String actionType;
    public RefreshingTrackPage() {
        super("refreshing", "refreshed");
    }
}
