// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), NOT the library
// (the hosted place search is not rebuilt): a search box whose query goes to the platform
// Geocoder; the picked result, or the typed text when nothing is found, comes back as a Place
// holding only the requested fields. Back cancels.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the typed text with the platform Geocoder, taking at most five matches, instead of
 * using the SDK's Places predictions. Each match becomes a Place trimmed to the requested fields,
 * and tapping one returns it.
 */
public class AutocompleteActivity extends Activity {
    private final List<Place> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private List<String> fields;
    private boolean addressesOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        addressesOnly = TypeFilter.ADDRESS.name().equals(getIntent().getStringExtra(Autocomplete.EXTRA_TYPE_FILTER));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(this);
        query.setSingleLine(true);
        query.setHint(android.R.string.search_go);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            search(query.getText().toString().trim());
            return true;
        });
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> finishWith(results.get(position)));
        root.addView(query, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void search(String text) {
        results.clear();
        adapter.clear();
        if (text.isEmpty()) return;
        List<Address> found = new ArrayList<>();
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(this).getFromLocationName(text, 5);
                if (addresses != null) found.addAll(addresses);
            } catch (IOException | IllegalArgumentException e) {
                // A geocoder failure just yields no matches, so the typed-text fallback is
                // offered; the SDK would return an error result instead.
                found.clear();
            }
        }
        for (Address a : found) {
            if (addressesOnly && a.getThoroughfare() == null) continue;
            String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : text;
            String name = a.getFeatureName() != null ? a.getFeatureName() : line;
            // The id is the two coordinates joined by a comma, not a Places place ID: latitude
            // 48.85 and longitude 2.35 give "48.85,2.35".
            results.add(place(a.getLatitude() + "," + a.getLongitude(), name, line,
                    a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : null));
        }
        if (results.isEmpty()) results.add(place(null, text, text, null));
        for (Place p : results) adapter.add(p.getAddress());
    }

    private Place place(String id, String name, String address, LatLng latLng) {
        Place.Builder b = Place.builder();
        if (wants(Place.Field.ID)) b.setId(id);
        if (wants(Place.Field.NAME)) b.setName(name);
        if (wants(Place.Field.ADDRESS)) b.setAddress(address);
        if (wants(Place.Field.LAT_LNG)) b.setLatLng(latLng);
        return b.build();
    }

    private boolean wants(Place.Field field) {
        return fields == null || fields.contains(field.name());
    }

    private void finishWith(Place place) {
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        finish();
    }
}
