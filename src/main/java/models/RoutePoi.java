package models;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of interest on a walking route: its name, descriptions, position, and whether the walker
 * has already stopped at it on the current walk.
 */
public class RoutePoi {

    private final String name;
    private final String shortDescription;
    private final String longDescription;
    private final Double latitude;
    private final Double longitude;
    /** Chosen for the route (the near-by map's selection). */
    private final Boolean selected;
    private boolean visited;

    /** A place picked on the near-by map; its one description serves as long and short text. */
    public RoutePoi(String name, String description, Double latitude, Double longitude, Boolean selected) {
        this(name, description, description, latitude, longitude, selected);
    }

    /** A stored point of a walking route. */
    public RoutePoi(String name, String shortDescription, String longDescription, Double latitude, Double longitude, Boolean selected) {
        this.name = name;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.latitude = latitude;
        this.longitude = longitude;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(Boolean visited) {
        this.visited = visited;
    }
}
