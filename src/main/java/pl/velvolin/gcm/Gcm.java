package pl.velvolin.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import pl.velvolin.config.Config;
import pl.velvolin.helpers.Preferences;

/**
 * GCM entry utility.
 */
public class Gcm {

    /**
     * Properties
     */
    public static final String PROPERTY_REG_ID = "GCM_REGISTRATION_ID";
    public static String PROPERTY_APP_VERSION = "GCM_APP_VERSION";


	/**
	 * Check google play services and get regID
	 * @param activity
	 */
	public static void prepareGCM(FragmentActivity activity){
        // Registration runs only when Play Services report SUCCESS; every other result code makes
        // checkPlayServices return false.
        if (checkPlayServices(activity)) {
            Config.GCMRegId = getRegistrationId(activity);

            // An empty ID means none is stored, or the stored one belongs to another version code,
            // so registration starts in the background.
            if (Config.GCMRegId.equals("")) {
                activity.startService(new Intent(activity, GcmRegisterIntentService.class));
            }
        }
	}

    /**
     * Check the *google play services*
     * @return
     */
    private static boolean checkPlayServices(FragmentActivity mActivity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                return false;
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the registration ID is invalid and is registered in background.
     */
    private static String getRegistrationId(Context context) {
        SharedPreferences sharedPref = Preferences.getPreferences(context);
        // The key gets a country suffix only when more than one country is configured, so each
        // country keeps its own registration ID.
        String registrationId = sharedPref.getString(addCountryPostrfixIfNeed(PROPERTY_REG_ID), "");
        if (registrationId.equals("")) {
            return "";

        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = sharedPref.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    public static void storeRegistrationId(Context context, String regId) {
        SharedPreferences sharedPref = Preferences.getPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Only the ID key is country-suffixed; the version key is shared, so storing for one
        // country stamps the version for all of them.
        editor.putString(addCountryPostrfixIfNeed(PROPERTY_REG_ID), regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so the ID is persisted before the calling service returns.
        editor.commit();
    }

    /**
     * Example: with two countries and getCountry() returning "pl", "GCM_REGISTRATION_ID" becomes
     * "GCM_REGISTRATION_ID_pl"; with one country the key is unchanged.
     */
    protected static String addCountryPostrfixIfNeed(String key) {
        return key + (Config.getCountries().size() > 1 ? "_" + Config.getCountry() : "");
    }

    protected static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
