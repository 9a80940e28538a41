// Stand-in for Google Play services' Api token (client library not served): names a service a GoogleApiClient
// asks for, e.g. LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {
}
