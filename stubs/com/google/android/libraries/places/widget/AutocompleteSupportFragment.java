// Stand-in for the Places SDK's AutocompleteSupportFragment: a plain fragment holding one search
// field. There is no Places server here; on the search key the typed name is looked up with the
// platform Geocoder, and the first address found becomes the selected place (with only the fields
// asked for). No address, or no Geocoder, reports an error status to the listener.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;
    private EditText searchField;
    private CharSequence text = "";

    public AutocompleteSupportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchField = new EditText(requireContext());
        searchField.setHint("Search");
        searchField.setSingleLine(true);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setText(text);
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString().trim());
            return true;
        });
        return searchField;
    }

    @Override
    public void onDestroyView() {
        text = searchField.getText();
        searchField = null;
        super.onDestroyView();
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields.clear();
        this.placeFields.addAll(placeFields);
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public AutocompleteSupportFragment setText(CharSequence text) {
        this.text = text == null ? "" : text;
        if (searchField != null) {
            searchField.setText(this.text);
        }
        return this;
    }

    /** Geocoder blocks, so the lookup runs off the main thread and the answer comes back on it. */
    private void search(String query) {
        if (query.isEmpty()) {
            return;
        }
        final Context context = requireContext().getApplicationContext();
        new Thread(() -> {
            Place place = null;
            try {
                if (Geocoder.isPresent()) {
                    List<Address> found = new Geocoder(context).getFromLocationName(query, 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        Place.Builder builder = Place.builder();
                        if (placeFields.contains(Place.Field.NAME)) {
                            builder.setName(address.getFeatureName() != null ? address.getFeatureName() : query);
                        }
                        if (placeFields.contains(Place.Field.LAT_LNG)) {
                            builder.setLatLng(new LatLng(address.getLatitude(), address.getLongitude()));
                        }
                        place = builder.build();
                    }
                }
            } catch (Exception e) {
                System.out.println("Place search failed: " + e);
            }
            final Place result = place;
            handler.post(() -> {
                if (listener == null) {
                    return;
                }
                if (result != null) {
                    listener.onPlaceSelected(result);
                } else {
                    listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for \"" + query + "\""));
                }
            });
        }).start();
    }
}
