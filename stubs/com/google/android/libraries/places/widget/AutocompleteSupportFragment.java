// Stand-in for the Places SDK's AutocompleteSupportFragment: a plain fragment holding one search
// field. On the search key the typed name is looked up with the place search at Places.serverUrl
// (the Places "find place" web service, served here by stubs/localserver's PlacesService), and the
// first place found becomes the selected place (with only the fields asked for). No place, or no
// answer, reports an error status to the listener.
package com.google.android.libraries.places.widget;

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
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the typed text while the view is rebuilt. Each search runs on a new thread whose result is
 * posted to the main thread, and it is dropped if no listener is set by then.
 */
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

    /** The request blocks, so the lookup runs off the main thread and the answer comes back on it. */
    private void search(String query) {
        if (query.isEmpty()) {
            return;
        }
        // No check is made that Places was initialized, unlike the SDK widget, which throws
        // IllegalStateException when it was not.
        new Thread(() -> {
            Place place = null;
            try (InputStream in = new URL(Places.serverUrl + "findplacefromtext/json?inputtype=textquery&fields=name,geometry&input="
                    + URLEncoder.encode(query, "UTF-8")).openStream()) {
                JSONArray found = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("candidates");
                if (found.length() > 0) {
                    JSONObject candidate = found.getJSONObject(0);
                    JSONObject location = candidate.getJSONObject("geometry").getJSONObject("location");
                    Place.Builder builder = Place.builder();
                    if (placeFields.contains(Place.Field.NAME)) {
                        builder.setName(candidate.getString("name"));
                    }
                    if (placeFields.contains(Place.Field.LAT_LNG)) {
                        builder.setLatLng(new LatLng(location.getDouble("lat"), location.getDouble("lng")));
                    }
                    place = builder.build();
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
