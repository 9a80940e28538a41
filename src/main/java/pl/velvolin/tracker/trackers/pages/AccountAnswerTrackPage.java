/*
 * Page tracked under the name "myaccount/answer" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class AccountAnswerTrackPage extends TrackablePage {
    public AccountAnswerTrackPage() {
        super("myaccount/answer");
    }
}
