// Stand-in for Google Play services' Google+ entry point (client library not served): API names the service for a
// GoogleApiClient; this host has no Google account, so the account API gives no account name (null).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

    public interface Account {
        String getAccountName(GoogleApiClient client);
    }

    public static final Api API = new Api();

    public static final Account AccountApi = client -> null;

    private Plus() {
    }
}
