// Stand-in for the Google Maps SDK's StreetViewPanoramaCamera: the direction a Street View
// panorama looks (zoom, tilt, bearing).
package com.google.android.gms.maps.model;

/**
 * Holds zoom, tilt and bearing. Tilt outside -90 to 90 is clamped here, where the SDK throws
 * instead.
 */
public class StreetViewPanoramaCamera {

    public final float zoom;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        this.zoom = zoom;
        this.tilt = Math.max(-90.0f, Math.min(90.0f, tilt));
        this.bearing = ((bearing % 360.0f) + 360.0f) % 360.0f;
    }

    public static final class Builder {
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder() {
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public StreetViewPanoramaCamera build() {
            return new StreetViewPanoramaCamera(zoom, tilt, bearing);
        }
    }
}
