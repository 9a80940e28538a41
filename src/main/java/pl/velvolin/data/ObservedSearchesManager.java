/*
 * Keeps the number of observed searches in a static field and mirrors it in SharedPreferences
 * under "observedSearches". getCount returns null until init has run. setCount needs init first,
 * because it writes through the settings object.
 */
package pl.velvolin.data;

import android.content.Context;
import android.content.SharedPreferences;

public class ObservedSearchesManager {
    protected static SharedPreferences settings;
    protected static Integer searchesCount;
    protected static Context context;

    public static void init(Context c) {
        context = c;
        settings = context.getSharedPreferences("OlxUaPrefs", 0);
        searchesCount = settings.getInt("observedSearches", 0);
    }

    public static Integer getCount() {
        return searchesCount;
    }

    public static synchronized void setCount(Integer count) {
        searchesCount = count;
        SharedPreferences.Editor pref = settings.edit();
        pref.putInt("observedSearches", searchesCount);
        pref.commit();
    }
}
