// Stand-in for the Google Maps SDK's StreetViewPanorama. There is no Street View imagery here: the
// panorama keeps the position and camera the app sets and shows them as text in the plain view of
// SupportStreetViewPanoramaFragment.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import java.util.Locale;

public class StreetViewPanorama {

    private final TextView view;
    private LatLng position;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0.0f, 0.0f, 0.0f);

    StreetViewPanorama(TextView view) {
        this.view = view;
        show();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        show();
    }

    /** The camera is set at once; duration is not played out. */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
        show();
    }

    private void show() {
        String where = position == null ? "no position"
                : String.format(Locale.US, "%.5f, %.5f", position.latitude, position.longitude);
        view.setText(String.format(Locale.US, "Street View\n%s\nheading %.0f\u00b0, tilt %.0f\u00b0", where, camera.bearing, camera.tilt));
    }
}
