// Stand-in for Google Play services' GoogleAuthUtil (client library not served; Google+ is a sign-in service whose
// tokens come from the Play services program on a device). getToken gives a token that names the local account it
// is asked for (the backend replacement's Google login route takes any token as an outside identity); a null
// account fails as on a device with no Google account. There is no token store to clear.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No Google account on this device");
        }
        return "local-token-" + accountName;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
