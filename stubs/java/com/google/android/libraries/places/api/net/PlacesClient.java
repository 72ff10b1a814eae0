// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), NOT the library:
// the client Places.createClient returns (the app calls nothing on it).
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
