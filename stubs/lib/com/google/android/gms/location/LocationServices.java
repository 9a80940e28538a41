// Stand-in for Google Play services' LocationServices (client library not served; fused location comes from the
// Play services program on a device, which this host lacks). Location gives no fix: a request delivers nothing.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = (client, request, listener) -> {
    };

    private LocationServices() {
    }
}
