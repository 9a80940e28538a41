/*
 * Keeps the three most recently chosen locations, newest first, in a static list that is loaded
 * lazily from locations.dat. After every accepted change the list is rewritten through
 * SerializeObject. It follows the same read, reorder, trim and write sequence as the query
 * history, with a smaller limit.
 */
package pl.velvolin.helpers.storage;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.velvolin.data.location.LocationResult;
import pl.velvolin.helpers.SerializeObject;

public class LocationStorage {

    public static final String LOCATION_STORAGE_FILE_NAME = "locations.dat";
    public static final int LOCATION_HISTORY_SIZE = 3;
    public static ArrayList<LocationResult> searchLocationHistory;

    /**
     * Locations with an empty or null region id are ignored and not saved. Duplicate detection
     * uses LocationResult's equals, so an equal entry is moved to the front. A fourth distinct
     * entry pushes out the one at index 3.
     */
    public static void addToSearchLocationHistory(Context context, LocationResult location) {
        getSearchLocationHistory(context);
        if (!TextUtils.isEmpty(location.getRegionId())) {
            if (searchLocationHistory.contains(location)) {
                searchLocationHistory.remove(location);
            }
            searchLocationHistory.add(0, location);
            if (searchLocationHistory.size() > LOCATION_HISTORY_SIZE) {
                searchLocationHistory.remove(LOCATION_HISTORY_SIZE);
            }
            writeLocations(context, searchLocationHistory);
        }
    }

    public static ArrayList<LocationResult> getSearchLocationHistory(Context context) {
        if (searchLocationHistory == null) {
            searchLocationHistory = readLocations(context);
        }
        return searchLocationHistory;
    }

    public static ArrayList<LocationResult> readLocations(Context context) {
        return readSearchParams(context, LOCATION_STORAGE_FILE_NAME);
    }

    /**
     * Returns a fresh empty list when the file content is empty or does not deserialize to an
     * ArrayList. The element type is not checked by the cast.
     */
    public static ArrayList<LocationResult> readSearchParams(Context context, String filename) {
        ArrayList<LocationResult> lst = new ArrayList<>();
        final String params = SerializeObject.ReadSettings(context, filename);
        if (params != null && !params.equalsIgnoreCase("")) {
            final Object temp = SerializeObject.stringToObject(params);
            if (temp instanceof ArrayList) {
                lst = (ArrayList<LocationResult>) temp;
            }
        }

        return lst;
    }

    public static void writeLocations(Context context, ArrayList<LocationResult> history) {
        writeSearchParams(context, LOCATION_STORAGE_FILE_NAME, history);
    }

    /**
     * A null or empty serialization writes an empty string, which readSearchParams turns back into
     * an empty list.
     */
    public static void writeSearchParams(Context context, String filename, ArrayList<LocationResult> params) {
        String res = SerializeObject.objectToString(params);
        if (res != null && !res.equalsIgnoreCase(""))
            SerializeObject.WriteSettings(context, res, filename);
        else
            SerializeObject.WriteSettings(context, "", filename);
    }

}
