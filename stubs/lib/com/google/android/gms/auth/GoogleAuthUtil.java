// Stand-in for Google Play services' GoogleAuthUtil (client library not served; tokens come from the Play services
// program on a device, which this host lacks). It fails as on a device with no Google account: getToken throws
// GoogleAuthException, and there is no token to clear.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        throw new GoogleAuthException("No Google account on this device: " + accountName);
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
