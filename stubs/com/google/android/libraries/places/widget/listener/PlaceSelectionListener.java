// Stand-in for the Places SDK's PlaceSelectionListener: told the place picked in
// AutocompleteSupportFragment, or the error when none is.
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
