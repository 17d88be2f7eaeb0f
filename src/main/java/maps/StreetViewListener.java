package maps;

import android.content.DialogInterface;

import com.google.android.gms.maps.StreetViewPanorama;

/**
 * Told when the Street View dialog's panorama is ready and when the dialog closes.
 */
public interface StreetViewListener {

    void onStreetViewPanoramaReady(StreetViewPanorama panorama);

    void onDismiss(DialogInterface dialogInterface);
}
