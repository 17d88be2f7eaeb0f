// Stand-in for the Google Maps SDK's Polygon: a shape kept by the map and drawn by its plain view.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    final List<LatLng> points;
    final int strokeColor;
    final float strokeWidth;
    final int fillColor;

    Polygon(PolygonOptions options) {
        this.points = new ArrayList<>(options.points);
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
        this.fillColor = options.fillColor;
    }

    /** A copy of the outline's vertices. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
