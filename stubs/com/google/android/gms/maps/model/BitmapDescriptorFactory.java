// Stand-in for the Google Maps SDK's BitmapDescriptorFactory: marker images from the app's assets
// or the default pin in a given hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_BLUE = 240.0f;
    public static final float HUE_ROSE = 330.0f;

    private BitmapDescriptorFactory() {
    }

    /**
     * The file is read from the assets when the marker is drawn; a missing file draws the default
     * pin.
     */
    public static BitmapDescriptor fromAsset(String assetName) {
        return new BitmapDescriptor(assetName, 0.0f);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0.0f || hue >= 360.0f) {
            throw new IllegalArgumentException("Hue must be in the range [0, 360): " + hue);
        }
        return new BitmapDescriptor(null, hue);
    }
}
