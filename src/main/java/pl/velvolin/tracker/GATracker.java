/*
 * Wraps a single Google Analytics tracker kept in static state and created from the configured id.
 * initialize creates the tracker once and turns on advertising id collection, while reset clears
 * the flag so that a fresh tracker is built. trackView initializes on demand and so works before
 * initialize, but trackEvent sends only after initialization. Every entry point checks that a
 * configured id exists and that Play services are available.
 */
package pl.velvolin.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.velvolin.config.Config;

public class GATracker {

    protected static Tracker gaTracker;
    protected static boolean initialized = false;

    /**
     * Each call asks GoogleAnalytics for a new tracker, and the initialized flag limits this to
     * once until reset.
     */
    static synchronized Tracker getTracker(Context ctx, String id) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
        Tracker tracker = analytics.newTracker(id);
        return tracker;
    }

    public static boolean isAvailable(){
        return Config.getConfiguration().gaConfig != null && !TextUtils.isEmpty(Config.getConfiguration().gaConfig.id) && Trackers.isPlayServicesAvailable();
    }

    public static void initialize(Context ctx){
        if(!initialized && isAvailable()){
            gaTracker = getTracker(ctx, Config.getConfiguration().gaConfig.id);
            gaTracker.enableAdvertisingIdCollection(true);
            initialized = true;
        }
    }

    /**
     * When tracking is unavailable, the existing tracker and flag stay as they are.
     */
    public static void reset(Context ctx){
        if(isAvailable()){
            initialized = false;
            initialize(ctx);
        }
    }

    public static void trackView(Context ctx, String page){
        if(isAvailable()) {
            initialize(ctx);
            gaTracker.setScreenName(page);
            gaTracker.send(new HitBuilders.AppViewBuilder().build());
            // An AdWords conversion is reported on every view whenever a conversion page id is
            // configured and a context is supplied.
            if (!Config.getConfiguration().gaConfig.gcpPage.equals("") && ctx != null) {
                AdWordsConversionReporter.reportWithConversionId(ctx, Config.getConfiguration().gaConfig.gcpPage, Config.getConfiguration().gaConfig.gcpCode, "0", true);
            }
        }
    }

    /**
     * Events sent before initialization are dropped rather than creating the tracker.
     */
    public static void trackEvent(String action){
        if(initialized && isAvailable()){
            gaTracker.send(new HitBuilders.EventBuilder().setAction(action).build());
        }
    }

    public static void trackEvent(String category, String action){
        if(initialized && isAvailable()){
            gaTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }
    }
}
