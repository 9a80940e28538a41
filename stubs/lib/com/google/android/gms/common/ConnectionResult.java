// Stand-in for Google Play services' ConnectionResult: the client library is not served by any registry, and the
// services it talks to are a separate program on a device. Carries the result code of a check or a connection.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
