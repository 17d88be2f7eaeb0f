// Stand-in for the Google Maps SDK's SupportStreetViewPanoramaFragment: a fragment whose plain view
// shows the panorama's position and heading; getStreetViewPanoramaAsync hands over the panorama on
// the main thread once the view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportStreetViewPanoramaFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnStreetViewPanoramaReadyCallback> pending = new ArrayList<>();
    private StreetViewPanorama panorama;

    public SupportStreetViewPanoramaFragment() {
    }

    public static SupportStreetViewPanoramaFragment newInstance() {
        return new SupportStreetViewPanoramaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain text view stands in for the panorama, whereas the SDK fragment shows Street View
        // imagery that the user can turn and move through.
        TextView view = new TextView(requireContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.DKGRAY);
        view.setTextColor(Color.WHITE);
        panorama = new StreetViewPanorama(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverPending();
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        pending.add(callback);
        if (getView() != null) {
            deliverPending();
        }
    }

    private void deliverPending() {
        handler.post(() -> {
            if (panorama == null || getView() == null) {
                return;
            }
            List<OnStreetViewPanoramaReadyCallback> ready = new ArrayList<>(pending);
            pending.clear();
            for (OnStreetViewPanoramaReadyCallback callback : ready) {
                callback.onStreetViewPanoramaReady(panorama);
            }
        });
    }
}
