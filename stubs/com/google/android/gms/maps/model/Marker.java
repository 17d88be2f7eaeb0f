// Stand-in for the Google Maps SDK's Marker: a marker kept by the map (MapContent) that the plain
// map view draws; changes redraw the map.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MapContent map;
    private LatLng position;
    private final String title;
    BitmapDescriptor icon;

    Marker(MapContent map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
        map.changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.changed();
    }

    public String getTitle() {
        return title;
    }

    /** Null: no caller gives a marker a snippet. */
    public String getSnippet() {
        return null;
    }

    /** Takes the marker (and its info window) off the map; later calls on it change nothing shown. */
    public void remove() {
        map.remove(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
