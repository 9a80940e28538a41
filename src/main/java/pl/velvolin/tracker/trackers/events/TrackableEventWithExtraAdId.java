/*
 * Base for events that carry an ad id. setAdId stores the id in a per-instance builder, and
 * subclasses turn that builder into Atinternet params inside track.
 */
package pl.velvolin.tracker.trackers.events;

import pl.velvolin.tracker.trackers.TrackableEvent;
import pl.velvolin.tracker.trackers.XtraAtInternetParams;

public abstract class TrackableEventWithExtraAdId extends TrackableEvent {
    protected XtraAtInternetParams.Builder paramBuilder = new XtraAtInternetParams.Builder();

    public TrackableEventWithExtraAdId(String eventName) {
        super(eventName);
    }

    /**
     * Returns the base type, so a chained call sees only this class's methods.
     */
    public TrackableEventWithExtraAdId setAdId(String adId){
        paramBuilder.setAdId(adId);
        return this;
    }
}
