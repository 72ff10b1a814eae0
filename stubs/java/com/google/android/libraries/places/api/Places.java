// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), NOT the library
// (the served 6.x dropped this API): keeps the API key; createClient needs initialize first.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey; // kept only; nothing is queried with it
    private static boolean initialized;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        if (context == null) throw new NullPointerException("Context must not be null.");
        apiKey = key;
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (!initialized) throw new IllegalStateException("Places must be initialized first.");
        return new PlacesClient() {
        };
    }
}
