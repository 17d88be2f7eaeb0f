/*
 * Dialog fragment that makes its own container, embeds a Street View panorama fragment in it once
 * the view exists, and keeps the panorama when the map service delivers it. updatePanorama moves
 * the camera only after that delivery. Dismissing drops the panorama, so later updates are
 * ignored. The listener hears both readiness and dismissal; one set after the panorama arrives
 * misses the readiness call.
 */
package maps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

/**
 * Dialog with a Street View panorama that the route screens move along with the walker.
 */
public class StreetViewDialog extends DialogFragment {

    private StreetViewListener listener;
    private StreetViewPanorama panorama;

    public StreetViewDialog() {
    }

    public void setListener(StreetViewListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireContext());
        // A generated id gives the child-fragment transaction a container it can target.
        frame.setId(View.generateViewId());
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (300 * getResources().getDisplayMetrics().density)));
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportStreetViewPanoramaFragment fragment = SupportStreetViewPanoramaFragment.newInstance();
        // commitNow adds the child at once, so the fragment is attached before
        // getStreetViewPanoramaAsync is called on it.
        getChildFragmentManager().beginTransaction().replace(view.getId(), fragment).commitNow();
        fragment.getStreetViewPanoramaAsync(streetViewPanorama -> {
            panorama = streetViewPanorama;
            if (listener != null) {
                listener.onStreetViewPanoramaReady(streetViewPanorama);
            }
        });
    }

    /**
     * Shows the panorama at position, looking along bearing; a followed walker turns quickly.
     */
    public void updatePanorama(LatLng position, float bearing, float tilt, boolean follow) {
        // Calls made before the panorama is ready, or after dismissal, are dropped.
        if (panorama == null) {
            return;
        }
        panorama.setPosition(position);
        // Zoom is reset to 0 on every update. Follow mode animates in 300 ms, otherwise in 1000
        // ms.
        panorama.animateTo(new StreetViewPanoramaCamera.Builder().bearing(bearing).tilt(tilt).zoom(0.0f).build(),
                follow ? 300L : 1000L);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared first so that a listener reacting to the dismissal cannot move a panorama that
        // is going away.
        panorama = null;
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
