// Stand-in for the Google Maps SDK's Circle: a circle kept by the map and drawn by its plain view.
package com.google.android.gms.maps.model;

public final class Circle {

    final LatLng center;
    final double radius;
    final int strokeColor;
    final float strokeWidth;

    Circle(CircleOptions options) {
        if (options.center == null) {
            throw new IllegalArgumentException("Center must be specified.");
        }
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
    }
}
