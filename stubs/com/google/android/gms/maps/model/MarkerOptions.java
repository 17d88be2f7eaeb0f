// Stand-in for the Google Maps SDK's MarkerOptions: what GoogleMap.addMarker puts on the map.
package com.google.android.gms.maps.model;

/**
 * Gathers a marker's position, title, icon and draggable flag through chained setters. The map
 * reads these fields directly because this stub has no getters, unlike the SDK's getPosition and
 * the like.
 */
public final class MarkerOptions {

    LatLng position;
    String title;
    BitmapDescriptor icon;
    boolean draggable;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
