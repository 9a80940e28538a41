/*
 * Event whose inherited track reports "posted_unlogged" to Atinternet.event.
 */
package pl.velvolin.tracker.trackers.events;

public class PostAdNotLoggedEvent extends AtInternetTrackEvent{

    public PostAdNotLoggedEvent(){
        super("posted_unlogged");
    }
}
