/*
 * Tracks the "phone/SMS" page with an optional ad id. setAdId fills a per-instance builder, and
 * track sends the page name to GATracker and the built params to Atinternet.
 */
package pl.velvolin.tracker.trackers.pages;

import android.content.Context;

import java.util.HashMap;

import pl.velvolin.tracker.Atinternet;
import pl.velvolin.tracker.GATracker;
import pl.velvolin.tracker.trackers.TrackablePage;
import pl.velvolin.tracker.trackers.XtraAtInternetParams;

public class PhoneSMSTrackPage extends TrackablePage {

    protected XtraAtInternetParams.Builder paramBuilder = new XtraAtInternetParams.Builder();
    public PhoneSMSTrackPage() {
        super("phone/SMS");
    }

    public PhoneSMSTrackPage setAdId(String adId){
        paramBuilder.setAdId(adId);
        return this;
    }

    /**
     * Replaces the inherited track without calling super, so this method reaches only these two
     * trackers.
     */
    @Override
    public void track(Context context) {
        GATracker.trackView(context, pageName);

        HashMap<String, String> xtraData = paramBuilder.build();
        Atinternet.track(pageName, xtraData);
    }
}
