/*
 * Keeps a static set of notification ids and persists it in SharedPreferences as one comma-joined
 * string under "notification_ids". init must run before any add, remove, setItems or commit call,
 * because commit uses the settings object that init assigns. Every change rewrites the whole
 * string synchronously.
 */
package pl.velvolin.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class NotificationIdsManager {
    protected static SharedPreferences settings;
    protected static HashSet<String> items = new HashSet<String>();
    private static final String NOTIIFCATION_IDS_KEY = "notification_ids";

    public static synchronized void init(Context context) {
        settings = context.getSharedPreferences("OlxUaPrefs", 0);
        String favoritesSetting = settings.getString(NOTIIFCATION_IDS_KEY, "");
        // An empty stored string yields an empty set rather than a set holding one empty id.
        // Splitting trims spaces around commas, so "a, b,c" becomes {a, b, c}. An id that itself
        // contains a comma would come back as separate ids.
        if (!favoritesSetting.equals("")) {
            items = new HashSet<String>(Arrays.asList(favoritesSetting.split("\\s*,\\s*")));
        } else {
            items = new HashSet<String>();
        }
    }

    public static synchronized void add(String id) {
        if (!items.contains(id)) {
            items.add(id);
        }
        commit();
    }

    public static synchronized void setItems(List<String> collection) {
        items.clear();
        items.addAll(collection);
        commit();
    }

    public static synchronized void remove(String id) {
        items.remove(id);
        commit();
    }

    public static synchronized void removeAll() {
        items.clear();
        commit();
    }

    /**
     * Editor.commit writes synchronously and blocks until the preference is stored.
     */
    public static synchronized void commit() {
        SharedPreferences.Editor pref = settings.edit();
        pref.putString(NOTIIFCATION_IDS_KEY, getIds());
        pref.commit();
    }

    public static synchronized String getIds() {
        return TextUtils.join(",", items);
    }

    public static synchronized boolean notificationIsActive(String id) {
        return items.contains(id);
    }
}
