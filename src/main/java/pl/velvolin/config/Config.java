package pl.velvolin.config;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

import pl.velvolin.data.LocationAutocompleteData;

/**
 * Global settings and the app's run-time state.
 */
public class Config extends AppConfig {

    /**
     * The one setting that points the app at its server; it must end with '/'. On this machine it
     * names the backend replacement (127.0.0.1, not the name localhost).
     */
    public static final String DOMAIN_PROPERTY = "velvolin.domain";
    public static final String DEFAULT_DOMAIN = "http://127.0.0.1:8080/";

    /** Empty while the device is not registered for push messages. */
    public static String GCMRegId = "";
    /** Sent as the "token" param of every request; set at start from the preferences. */
    public static String deviceToken;
    public static boolean isLogged = false;

    public static int listType = getDefaultListType();
    public static boolean userChangedListType = false;

    public static List<LocationAutocompleteData> userLocation;
    public static boolean userLocationSuggested = false;

    /** Start point of a route when the user's position is unknown (Kyiv). */
    public static double cityLat = 50.4501;
    public static double cityLon = 30.5234;

    /** Suffixes of the cache file names of the definitions. */
    public static String categoryVersion = "1";
    public static String parametersVersion = "1";

    private static final Configuration configuration = new Configuration();

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static String getDomain() {
        return System.getProperty(DOMAIN_PROPERTY, DEFAULT_DOMAIN);
    }

    /** The API root, e.g. http://127.0.0.1:8080/i2/ */
    public static String getBaseUrl() {
        return getDomain() + "i2/";
    }

    /** A domain given by the setting may change between runs, so definitions are fetched again. */
    public static boolean canChangeApiDomain() {
        return System.getProperty(DOMAIN_PROPERTY) != null;
    }

    public static List<String> getCountries() {
        return Arrays.asList(getCountry());
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getDefaultMaxPhoto() {
        return 8;
    }

    public static String getTinyImageSize() {
        return "94x72";
    }

    public static String getSmallImageSize() {
        return "261x203";
    }

    public static String getNormalImageSize() {
        return "644x461";
    }

    public static String getLargeImageSize() {
        return "1000x700";
    }

    public static boolean observedSearchesAlarms() {
        return true;
    }

    /** A category's view type: "list" or "gallery"; other values leave the list type as it is. */
    public static void setViewTypeByString(String viewType) {
        if ("list".equals(viewType)) {
            listType = LIST_TYPE_LIST;
        } else if ("gallery".equals(viewType)) {
            listType = LIST_TYPE_GALLERY;
        }
    }
}
