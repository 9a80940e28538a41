/*
 * Page "editing confirm page" paired with the action "edited" through TrackablePageWithAction.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePageWithAction;

public class EditingConfirmTrackPage extends TrackablePageWithAction {
    public EditingConfirmTrackPage() {
        super("editing confirm page", "edited");
    }
}
