// Stand-in for Play services Location's LocationServices: the fused location client and the
// settings client. The device position is a value a run can set (setDevicePosition, not an SDK
// method); it starts at the centre of Ufa.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    private static double latitude = 54.7388;
    private static double longitude = 55.9721;

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(latitude, longitude);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient();
    }

    /** Where the device is; the next getLastLocation reports it. Not an SDK method. */
    public static synchronized void setDevicePosition(double latitude, double longitude) {
        LocationServices.latitude = latitude;
        LocationServices.longitude = longitude;
    }
}
