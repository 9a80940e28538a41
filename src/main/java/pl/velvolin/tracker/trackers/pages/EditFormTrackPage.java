/*
 * Page "editing form" paired with the action "editing" through TrackablePageWithAction.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePageWithAction;

public class EditFormTrackPage extends TrackablePageWithAction {
    public EditFormTrackPage() {
        super("editing form", "editing");
    }
}
