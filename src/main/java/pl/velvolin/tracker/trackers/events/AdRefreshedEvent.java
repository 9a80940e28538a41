/*
 * Event whose inherited track reports "refreshed" to Atinternet.event.
 */
package pl.velvolin.tracker.trackers.events;

public class AdRefreshedEvent extends AtInternetTrackEvent {
    public AdRefreshedEvent() {
        super("refreshed");
    }
}
