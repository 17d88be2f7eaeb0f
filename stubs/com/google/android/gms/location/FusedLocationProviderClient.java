// Stand-in for Play services Location's FusedLocationProviderClient: the last location is the
// device position set through LocationServices.setDevicePosition.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final double latitude;
    private final double longitude;

    FusedLocationProviderClient(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Unlike the real client, this never checks location permission and never gives null: it
     * always succeeds.
     */
    public Task<Location> getLastLocation() {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10.0f);
        location.setTime(System.currentTimeMillis());
        return Tasks.forResult(location);
    }
}
