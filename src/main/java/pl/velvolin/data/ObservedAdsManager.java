/*
 * Keeps the user's favourited ad ids in a static set, persisted as a comma-joined string under
 * "favorites". A separate favourites count is stored under "favoritesCount". That count follows
 * the set size only in init (as a default), setItemsAndRefreshCount and removeAll. The Integer
 * overloads convert ids to decimal strings, so 42 and "42" refer to the same entry. init must be
 * called before anything that commits.
 */
package pl.velvolin.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ObservedAdsManager {
    protected static final int MAX_SIZE = 50;
    protected static SharedPreferences settings;
    protected static HashSet<String> items = new HashSet<String>();
    protected static Integer favoritesCount = 0;
    protected static Context context;


    public static synchronized void init(Context c) {
        context = c;
        settings = context.getSharedPreferences("OlxUaPrefs", 0);
        String favoritesSetting = settings.getString("favorites", "");
        if (!favoritesSetting.equals("")) {
            // Ids are split on commas with surrounding spaces trimmed. An empty stored string
            // gives an empty set.
            items = new HashSet<String>(Arrays.asList(favoritesSetting.split("\\s*,\\s*")));
            favoritesCount = items.size();
        } else {
            items = new HashSet<String>();
        }

        // A stored count overrides the set size, which serves only as the default. With three
        // stored ids and no saved count the result is 3; with a saved count of 7 it is 7.
        favoritesCount = settings.getInt("favoritesCount", favoritesCount);
    }

    public static synchronized void toggle(Integer id) {
        toggle(String.valueOf(id));
    }

    /**
     * Removes the id if present, otherwise adds it. Either way the whole set is written back.
     */
    public static synchronized void toggle(String id) {
        if (isFavorited(id)) {
            remove(id);
        } else {
            add(id);
        }
    }

    public static synchronized void add(Integer id) {
        add(String.valueOf(id));
    }

    public static synchronized void add(String id) {
        if (!items.contains(id)) {
            items.add(id);
        }
        if (items.size()>MAX_SIZE){
            items.remove(0);
        }
        commit();
    }

    public static synchronized void setItems(List<String> collection) {
        items.clear();
        items.addAll(collection);
        commit();
    }

    /**
     * Replaces the set and stores its size as the count. If the list has duplicate ids, the count
     * can exceed the set size.
     */
    public static synchronized void setItemsAndRefreshCount(List<String> collection) {
        setItems(collection);
        setCount(collection.size());
    }

    public static synchronized int getCount() {
        return favoritesCount;
    }

    /**
     * Updates the in-memory count and persists it at once, independently of the id list.
     */
    public static synchronized void setCount(Integer count) {
        favoritesCount = count;
        SharedPreferences.Editor pref = settings.edit();
        pref.putInt("favoritesCount", favoritesCount);
        pref.commit();
    }

    public static synchronized void remove(Integer id) {
        remove(String.valueOf(id));
    }

    public static synchronized void remove(String id) {
        items.remove(id);
        commit();
    }

    /**
     * Clears both the ids and the count, using two separate preference writes.
     */
    public static synchronized void removeAll() {
        items.clear();
        setCount(0);
        commit();
    }

    public static synchronized void commit() {
        SharedPreferences.Editor pref = settings.edit();
        pref.putString("favorites", getIds());
        pref.commit();
    }

    public static synchronized String getIds() {
        return TextUtils.join(",", items);
    }

    public static synchronized boolean isFavorited(Integer id) {
        return isFavorited(String.valueOf(id));
    }

    public static synchronized boolean isFavorited(String id) {
        return items.contains(id);
    }

    /**
     * Has the same effect as setItems, but takes an ArrayList. The stored count is left unchanged.
     */
    public static synchronized void synchronize(ArrayList<String> favorites) {
        items.clear();
        items.addAll(favorites);
        commit();
    }
}
