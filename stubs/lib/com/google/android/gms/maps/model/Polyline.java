// Stand-in for Google Maps' Polyline (Maps client not served): a line on the stand-in map; remove() takes it off.
package com.google.android.gms.maps.model;

public final class Polyline {

    private final Runnable remover;

    public Polyline(Runnable remover) {
        this.remover = remover;
    }

    public void remove() {
        remover.run();
    }
}
