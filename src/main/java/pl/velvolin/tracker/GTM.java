/*
 * Pushes screen views and named events into the Google Tag Manager data layer, loading the
 * configured container with a bundled raw resource as the default. The Context overloads
 * initialize the shared TagManager on first use, while the plain overloads rely on it already
 * existing.
 */
package pl.velvolin.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import pl.velvolin.R;
import pl.velvolin.config.Config;

public class GTM {

    protected static TagManager tagManager;

    public static boolean isAvailable(){
        return Config.getConfiguration().gtmConfig != null && !TextUtils.isEmpty(Config.getConfiguration().gtmConfig.gtmId);
    }

    public static void initialize(Context ctx){
        if(isAvailable()){
            tagManager = TagManager.getInstance(ctx);
            // Prefers a non-default container over the packaged R.raw.gtm_container default.
            tagManager.loadContainerPreferNonDefault(Config.getConfiguration().gtmConfig.gtmId,
                    R.raw.gtm_container);
        }
    }

    public static void pushScreenView(Context ctx, String name){
        if(isAvailable()){
            if(tagManager == null){
                initialize(ctx);
            }
            pushScreenView(name);
        }
    }

    /**
     * Requires initialize to have run first, because unlike pushEvent(String) this method doesn't
     * check tagManager for null.
     */
    public static void pushScreenView(String name){
        if(isAvailable()){
            DataLayer dataLayer = tagManager.getDataLayer();
            dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", name));
        }
    }

    public static void pushEvent(Context ctx, String name){
        if(isAvailable()){
            if(tagManager == null){
                initialize(ctx);
            }
            pushEvent(name);
        }
    }

    public static void pushEvent(String name){
        if(isAvailable() && tagManager != null){
            DataLayer dataLayer = tagManager.getDataLayer();
            // The empty map pushes only the event name, with no other keys.
            dataLayer.pushEvent(name, DataLayer.mapOf());
        }
    }

}
