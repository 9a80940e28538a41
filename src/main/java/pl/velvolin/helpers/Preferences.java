package pl.velvolin.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences file, the one the observed-ads and user-name stores use as well.
 */
public class Preferences {

    private static final String PREFS_NAME = "OlxUaPrefs";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }
}
