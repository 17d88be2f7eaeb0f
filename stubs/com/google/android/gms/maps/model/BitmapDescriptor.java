// Stand-in for the Google Maps SDK's BitmapDescriptor: names a marker image, either an asset
// file or the default pin in a hue. The map's plain view draws it.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /** Asset path, or null for the default pin. */
    final String assetName;
    /** Hue of the default pin, 0 to 360. */
    final float hue;

    BitmapDescriptor(String assetName, float hue) {
        this.assetName = assetName;
        this.hue = hue;
    }
}
