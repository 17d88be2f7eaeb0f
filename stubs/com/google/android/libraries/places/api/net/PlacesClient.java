// Stand-in for the Places SDK's PlacesClient. The app only creates it; it makes no requests.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
