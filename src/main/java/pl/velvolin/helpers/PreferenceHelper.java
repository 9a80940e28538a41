/*
 * Reads and writes single string values in the SharedPreferences returned by
 * Preferences.getPreferences; DEVICE_TOKEN is a key constant for callers.
 */
package pl.velvolin.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    public static final String DEVICE_TOKEN = "device_token";

    public static String getPreference(Context context, String key, String defaultValue){
        SharedPreferences preferences = Preferences.getPreferences(context);
        String ret = preferences.getString(key, defaultValue);
        return ret;
    }

    public static void setPreference(Context context, String key, String value){
        SharedPreferences preferences = Preferences.getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread; its success result is not checked.
        editor.commit();
    }

}
