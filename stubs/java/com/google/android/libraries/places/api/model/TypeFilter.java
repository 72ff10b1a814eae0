// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), NOT the library:
// ADDRESS limits autocomplete results to street addresses.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
