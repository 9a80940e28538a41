/*
 * Page tracked under the name "message form" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class MessageFormTrackPage extends TrackablePage {
    String actionType;

    public MessageFormTrackPage() {
        super("message form");
    }
}
