/*
 * Keeps the ten most recent non-empty search queries, newest first, in a static list that is
 * loaded lazily from the history.dat file and rewritten after every change. addToSearchHistory and
 * both getters are synchronized on the class and share the cached list. The read and write helpers
 * turn a string list into a SerializeObject string and back.
 */
package pl.velvolin.helpers.storage;

import android.content.Context;

import java.util.ArrayList;

import pl.velvolin.helpers.SerializeObject;

public class HistoryStorage {

    public static final String HISTORY_STORAGE_FILE_NAME = "history.dat";
    /**
     * Cached list, null until the first getter or add call loads it from disk.
     */
    public static ArrayList<String> searchHistory;

    /**
     * query must be non-null. An existing equal entry is removed first, so a repeated search moves
     * to the front instead of appearing twice. With ten entries and a new query the list briefly
     * holds eleven, and index 10, the oldest, is dropped.
     */
    public static synchronized void addToSearchHistory(Context context, String query) {
        getSearchHistory(context);
        if (!query.equals("")) {
            if (searchHistory.contains(query)) {
                searchHistory.remove(query);
            }
            searchHistory.add(0, query);
            if (searchHistory.size() > 10) {
                searchHistory.remove(10);
            }
            writeHistory(context, searchHistory);
        }
    }

    public static synchronized ArrayList<String> getSearchHistory(Context context) {
        if (searchHistory == null) {
            searchHistory = readHistory(context);
        }

        return searchHistory;
    }

    /**
     * Returns a new list so callers can iterate it while later adds change the shared one.
     */
    public static synchronized ArrayList<String> getSearchHistoryCopy(Context context) {
        if (searchHistory == null) {
            searchHistory = readHistory(context);
        }

        return new ArrayList<>(searchHistory);
    }

    public static void writeHistory(Context context, ArrayList<String> history) {
        writeStringsList(context, HISTORY_STORAGE_FILE_NAME, history);
    }

    public static ArrayList<String> readHistory(Context context) {
        return readStringsList(context, HISTORY_STORAGE_FILE_NAME);
    }

    public static void writeStringsList(Context context, String filename, ArrayList<String> params) {
        String res = SerializeObject.objectToString(params);
        if (res != null && !res.equalsIgnoreCase(""))
            SerializeObject.WriteSettings(context, res, filename);
        else
            SerializeObject.WriteSettings(context, "", filename);
    }

    public static ArrayList<String> readStringsList(Context context, String filename) {
        ArrayList<String> lst = new ArrayList<>();
        final String params = SerializeObject.ReadSettings(context, filename);
        if (params != null && !params.equalsIgnoreCase("")) {
            final Object temp = SerializeObject.stringToObject(params);
            if (temp instanceof ArrayList) {
                lst = (ArrayList<String>) temp;
            }
        }

        return lst;
    }
}
