/*
 * Reports app launches and named events to the AdX tracking library, but only when its
 * configuration exists and Play services are available. initialize creates the connection, passing
 * whether the app has launched before, and then sends a Launch event.
 */
package pl.velvolin.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.AdX.tag.AdXConnect;

import pl.velvolin.config.Config;

public class Adx {

    private static final String EVENT_LAUNCH = "Launch";

    protected static boolean isAvailable(){
        return Config.getConfiguration().adxConfig != null && Trackers.isPlayServicesAvailable();
    }

    public static void initialize(Context ctx){
        if(isAvailable()){
            AdXConnect.getAdXConnectInstance(ctx, isUpdated(ctx), 0);
            try{
                trackEvent(ctx, EVENT_LAUNCH);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void trackEvent(Context ctx, String name){
        if(isAvailable()){
            AdXConnect.getAdXConnectEventInstance(ctx, name, "", "");
        }
    }

    /**
     * Returns false only on the first call for this preference store, setting AdxTime so that
     * later calls return true. commit writes synchronously before the method returns.
     */
    protected static boolean isUpdated(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (!prefs.getBoolean("AdxTime", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("AdxTime", true);
            editor.commit();

            return false;
        } else {
            return true;
        }
    }
}
