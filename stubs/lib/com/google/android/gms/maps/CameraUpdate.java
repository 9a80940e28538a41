// Stand-in for Google Maps' CameraUpdate (Maps client not served): an opaque camera move made by CameraUpdateFactory.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
