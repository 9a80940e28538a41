/*
 * Keeps a user name and a numeric user id in static fields, backed by a private SharedPreferences
 * file. init must run first, because it opens the preferences and loads both values, which are
 * null if they were never saved. The setters update memory and write through to disk, while the
 * getters read only the in-memory copies. Every public method synchronizes on the class.
 */
package pl.velvolin.data;

import android.content.Context;
import android.content.SharedPreferences;

public class UserNameManager {
    protected static SharedPreferences settings;

    protected static String username;
    protected static String numericUserId;
    private static final String PREF_KEY_NUMERIC_USER_ID = "numericUserId";
    private static final String PREF_KEY_USER_NAME = "userName";

    public static synchronized void init(Context context) {
        settings = context.getSharedPreferences("OlxUaPrefs", 0);
        username = settings.getString(PREF_KEY_USER_NAME, null);
        numericUserId = settings.getString(PREF_KEY_NUMERIC_USER_ID,null);
    }

    public static synchronized void setUsername(String name){
        username=name;
        saveString(PREF_KEY_USER_NAME, name);
    }

    public static synchronized void setNumericUserId(String numericId){
        numericUserId = numericId;
        saveString(PREF_KEY_NUMERIC_USER_ID, numericId);
    }

    /**
     * This reads settings, so a setter called before init throws NullPointerException; commit
     * writes synchronously on the calling thread.
     */
    private static void saveString(String prefKey, String value){
        SharedPreferences.Editor pref = settings.edit();
        pref.putString(prefKey, value);
        pref.commit();
    }

    public static synchronized String getUsername(){
        return username;
    }

    public static synchronized String getNumericUserId() {
        return numericUserId;
    }
}
