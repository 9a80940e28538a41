/*
 * Page tracked under the name "myaccount/ads" through the inherited track.
 */
package pl.velvolin.tracker.trackers.pages;

import pl.velvolin.tracker.trackers.TrackablePage;

public class MyAccountAdsTrackPage  extends TrackablePage{
    public MyAccountAdsTrackPage() {
        super("myaccount/ads");
    }
}
