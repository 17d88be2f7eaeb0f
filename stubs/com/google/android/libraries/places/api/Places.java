// Stand-in for the Places SDK's Places: keeps the API key given at initialization and makes the
// client. The autocomplete widget asks the place search at serverUrl (not an SDK member; runs and
// tests point it at stubs/localserver's PlacesService).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    /** The Places web service the autocomplete widget searches ("findplacefromtext/json?..." follows). */
    public static String serverUrl = "https://maps.googleapis.com/maps/api/place/";

    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }

    public static synchronized PlacesClient createClient(Context context) {
        return new PlacesClient() {
        };
    }
}
