/*
 * Pushes screen names under the "screenName" key and event names under "event" into the Google Tag
 * Manager data layer, through a static TagManager that is set lazily. The Context overloads
 * initialize it on first use. The Context-free overloads use tagManager directly, so initialize or
 * a Context overload must be called first.
 */
package pl.velvolin.tracker.trackers;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

public class GTM {

    protected static TagManager tagManager;

    public static void initialize(Context ctx) {
        tagManager = TagManager.getInstance(ctx);
    }

    public static void pushScreenView(Context ctx, String name) {
        if ( tagManager == null)
            initialize(ctx);
        pushScreenView(name);
    }

    public static void pushScreenView(String name) {
        final DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.push("screenName", name );
    }

    public static void pushEvent(Context ctx, String name) {
        if ( tagManager == null)
            initialize(ctx);
        pushEvent(name);
    }

    public static void pushEvent(String name) {
        final DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.push("event", name);
    }

}
