/*
 * Event whose inherited track reports "posted_logged" to Atinternet.event.
 */
package pl.velvolin.tracker.trackers.events;

public class PostAdLoggedEvent extends AtInternetTrackEvent{
    public PostAdLoggedEvent() {
        super("posted_logged");
    }
}
