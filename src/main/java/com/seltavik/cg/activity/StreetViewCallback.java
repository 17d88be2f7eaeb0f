/*
 * Connects the Street View dialog to RouteDetailViewActivity through its shared fields
 * streetViewReady and streetViewFlag. During playback, run() then updates the panorama on each
 * step; otherwise it is shown once at the paused position.
 */
package com.seltavik.cg.activity;

import android.content.DialogInterface;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;

import maps.StreetViewListener;

class StreetViewCallback implements StreetViewListener {
    final RouteDetailViewActivity activity;

    StreetViewCallback(RouteDetailViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        this.activity.streetViewReady = true;
        // While the route plays, setting the flag is enough, since run() pushes each new step.
        if (this.activity.routeStarted == true && this.activity.isRunning == true) {
            this.activity.streetViewFlag = true;
            return;
        }
        this.activity.streetViewFlag = false;
        // Otherwise shows the last paused position facing the next route point. routeIndex + 1 is
        // in range because run() keeps segmentIndex at most size - 2.
        if (this.activity.lastPosition != null && this.activity.routePoints != null && this.activity.routePoints.size() >= 2) {
            this.activity.streetViewDialog.updatePanorama(this.activity.lastPosition, this.activity.computeAngle(this.activity.lastPosition, (LatLng) this.activity.routePoints.get(this.activity.routeIndex + 1)), 0.0f, this.activity.streetViewFlag);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // run() stops updating the panorama once this is false.
        activity.streetViewReady = false;
    }


}
