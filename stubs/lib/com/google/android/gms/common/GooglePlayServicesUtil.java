// Stand-in for Google Play services' availability check (client library not served; the services are a separate
// program on a device). This host has no Play services, so the check answers SERVICE_MISSING, never SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    /** Missing, outdated (2), disabled (3) or invalid (9) services are ones the user could install or fix. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }
}
