// Stand-in for Google Maps' CameraPosition (Maps client not served): the camera of the stand-in map, never moved.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    private CameraPosition() {
    }
}
