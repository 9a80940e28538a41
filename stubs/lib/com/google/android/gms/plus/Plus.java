// Stand-in for Google Play services' Google+ entry point (client library not served; Google+ is a sign-in service):
// API names the sign-in service for a GoogleApiClient (such a client connects, see GoogleApiClient), and the account
// API names the one local account this host signs in with.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

    public interface Account {
        String getAccountName(GoogleApiClient client);
    }

    public static final Api API = new Api();

    /** The local account of the sign-in. */
    static final String LOCAL_ACCOUNT = "local-google-account";

    public static final Account AccountApi = client -> LOCAL_ACCOUNT;

    private Plus() {
    }
}
