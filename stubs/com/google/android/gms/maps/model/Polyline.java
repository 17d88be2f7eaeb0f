// Stand-in for the Google Maps SDK's Polyline: a line kept by the map and drawn by its plain view.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    final List<LatLng> points;
    final float width;
    final int color;

    Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
    }
}
