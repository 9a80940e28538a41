/*
 * Persists one LocationParameters object per country under a fixed file name, reusing FileCache's
 * country prefix and SerializeObject for storage, with no expiry check. Writes and reads also
 * remember the app's files directory in a static field so isLocationDataFileExists can work
 * without a Context. isLocationDataRestored prefers the public locationParamsLoadedFromFile flag
 * once it is set and otherwise falls back to that file check.
 */
package pl.velvolin.helpers;

import android.content.Context;

import java.io.File;

import pl.velvolin.data.fields.LocationParameters;

public class LocationCache {
    private final static String LOCATION_DATA_FILE = "locationSavedData";
    /**
     * Tri-state: null means unknown and defers to the file check; true or false is returned as is.
     */
    public static Boolean locationParamsLoadedFromFile = null;
    /**
     * Null until writeLocationData or readLocationData runs; one value shared by every caller in
     * the process.
     */
    private static File filesDir = null;

    public static void writeLocationData(Context context, LocationParameters locationParameters) {
        String fileName = LOCATION_DATA_FILE;
        fileName = FileCache.localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "writeParameters " + fileName);
        filesDir = context.getFilesDir();
        String content = SerializeObject.objectToString(locationParameters);
        // An empty serialization still writes an empty file, so isLocationDataFileExists reports
        // true while readLocationData returns null.
        if (content != null && !content.equalsIgnoreCase(""))
            SerializeObject.WriteSettings(context, content, fileName);
        else
            SerializeObject.WriteSettings(context, "", fileName);
    }

    public static boolean isLocationDataRestored() {
        if(locationParamsLoadedFromFile != null)
            return locationParamsLoadedFromFile;
        else
            return isLocationDataFileExists();
    }

    public static boolean isLocationDataFileExists() {
        String fileName = LOCATION_DATA_FILE;
        fileName = FileCache.localizeFilename(fileName);
        // Resolves against getFilesDir once a context has been seen, else against the process
        // working directory.
        File file = filesDir != null ? new File(filesDir, fileName) : new File(fileName);
         return file.exists();
    }

    /**
     * Returns null when the stored text is null or empty; the cast throws ClassCastException if
     * the file holds another type.
     */
    public static LocationParameters readLocationData(Context context) {
        String fileName = LOCATION_DATA_FILE;
        fileName = FileCache.localizeFilename(fileName);
        Logger.push(Logger.LOG_CACHE, "readLocations " + fileName);
        filesDir = context.getFilesDir();
        LocationParameters locationParameters = null;
        String content = SerializeObject.ReadSettings(context, fileName);
        if (content != null && !content.equalsIgnoreCase(""))
            locationParameters = (LocationParameters) SerializeObject.stringToObject(content);
        return locationParameters;
    }
}
