/*
 * Event whose inherited track reports "deleted" to Atinternet.event.
 */
package pl.velvolin.tracker.trackers.events;

public class AdDeletedEvent extends AtInternetTrackEvent {
    public AdDeletedEvent() {
        super("deleted");
    }
}
