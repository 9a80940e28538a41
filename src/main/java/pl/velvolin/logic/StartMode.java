/*
 * Enumerates the start screens, each tied to a string key. instanceFrom maps a key back to its
 * constant, and the Parcelable code writes only that key, so unparcelling goes through the same
 * lookup.
 */
package pl.velvolin.logic;

import android.os.Parcel;
import android.os.Parcelable;

public enum StartMode implements StartModeStrings, Parcelable {
    Home("homeCategories"),
    MyOlx("myOlx"),
    MyMessages("myMessages");

    private String keyValue;

    StartMode(String keyValue) {
        this.keyValue = keyValue;
    }

    public String getKeyValue() {
        return keyValue;
    }

    /**
     * An unknown key yields null, and a null key throws NullPointerException.
     */
    public static StartMode instanceFrom(String key) {
        if (key.equals(START_MODE_MY_MESSAGES))
            return MyMessages;
        if (key.equals(START_MODE_MY_OLX))
            return MyOlx;
        if (key.equals(START_MODE_HOME))
            return Home;
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyValue);
    }

    public static final Creator<StartMode> CREATOR = new Creator<StartMode>() {
        @Override
        public StartMode createFromParcel(Parcel source) {
            String key = source.readString();
            return instanceFrom(key);
        }

        @Override
        public StartMode[] newArray(int size) {
            return new StartMode[size];
        }
    };
}
