/*
 * Writes category-tagged messages to the Android log, with each tag made of PREFIX plus the
 * category. Every push overload ends in the three-argument form, which sends the six informational
 * categories to Log.i when their flag is on and LOG_ERROR to Log.e. Any other category string is
 * dropped silently.
 */
package pl.velvolin.helpers;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    public final static String PREFIX = "Tablica ";
    public final static String LOG_IMAGES = "IMAGES";
    public final static String LOG_WEBVIEW = "WEBVIEW";
    public final static String LOG_CONNECTION = "CONNECTION";
    public final static String LOG_CACHE = "CACHE";
    public final static String LOG_API = "API";
    public final static String LOG_PROFILER = "PROFILER";
    public final static String LOG_ERROR = "ERROR";

    private static boolean logEnable = true;

    /**
     * & on booleans is a plain AND here, so each category flag copies logEnable's value once, at
     * class initialization.
     */
    private static boolean apiLogEnable = logEnable & true;
    private static boolean cacheLogEnable = logEnable & true;
    private static boolean connectionLogEnable = logEnable & true;
    private static boolean imagesLogEnable = logEnable & true;
    private static boolean webviewLogEnable = logEnable & true;
    private static boolean profilerLogEnable = logEnable & true;
    private static boolean errorLogEnable = logEnable & true;

    public static void push(String category, String msg) {
        push(category, msg, "");
    }

    /**
     * Formats the int with String.valueOf so it is logged after the message like any other value.
     */
    public static void push(String category, String msg, int val) {
        push(category, msg, String.valueOf(val));
    }

    /**
     * Example: push(LOG_CACHE, "readRegions x", "") logs under tag PREFIX + "CACHE" the text
     * "readRegions x " with a trailing space from the empty val. A null category throws
     * NullPointerException at the first equals.
     */
    public static void push(String category, String msg, String val) {
        boolean doLog = false;

        if (logEnable) {
            if (imagesLogEnable && category.equals(LOG_IMAGES))
                doLog = true;
            if (apiLogEnable && category.equals(LOG_API))
                doLog = true;
            if (cacheLogEnable && category.equals(LOG_CACHE))
                doLog = true;
            if (connectionLogEnable && category.equals(LOG_CONNECTION))
                doLog = true;
            if (webviewLogEnable && category.equals(LOG_WEBVIEW))
                doLog = true;
            if (profilerLogEnable && category.equals(LOG_PROFILER))
                doLog = true;
        }

        if (doLog) {
            Log.i(PREFIX + category, msg + " " + val);
        }

        // Errors bypass logEnable and depend only on errorLogEnable; msg and a non-empty val go
        // out as two separate error lines instead of one joined line.
        if (errorLogEnable && category.equals(LOG_ERROR)) {
            Log.e(PREFIX + category, msg);
            if (!TextUtils.isEmpty(val)) {
                Log.e(PREFIX + category, val);
            }
        }

    }

}
