// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), NOT the library:
// how the autocomplete screen is shown.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY
}
