// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), NOT the library:
// a search field that opens the stand-in AutocompleteActivity with its fields and type filter,
// shows the picked place and tells the PlaceSelectionListener; its clear button
// (R.id.places_autocomplete_clear_button) empties the field.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.libraries.places.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the local AutocompleteActivity in place of the SDK's overlay, passing on the stored fields
 * and type filter. On a result it shows the place's address, or its name when no address came
 * back, and then calls the listener.
 */
public class AutocompleteSupportFragment extends Fragment {
    private static final int REQUEST_CODE = 30421;

    private final List<Place.Field> placeFields = new ArrayList<>();
    private TypeFilter typeFilter;
    private PlaceSelectionListener listener;
    private EditText input;
    private ImageButton clearButton;
    private CharSequence text = "";

    public void setPlaceFields(List<Place.Field> fields) {
        placeFields.clear();
        placeFields.addAll(fields);
    }

    public void setTypeFilter(TypeFilter typeFilter) {
        this.typeFilter = typeFilter;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        if (input != null) {
            input.setText(this.text);
            clearButton.setVisibility(this.text.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // Unlike the SDK's layout, the input gets no id, so places_autocomplete_search_input
        // cannot be found here; only the clear button carries its SDK id.
        input = new EditText(inflater.getContext());
        input.setFocusable(false);
        input.setSingleLine(true);
        input.setHint(android.R.string.search_go);
        input.setOnClickListener(v -> openSearch());
        clearButton = new ImageButton(inflater.getContext());
        clearButton.setId(R.id.places_autocomplete_clear_button);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setContentDescription("Clear");
        clearButton.setOnClickListener(v -> setText(""));
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(clearButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setText(text);
        return bar;
    }

    private void openSearch() {
        Autocomplete.IntentBuilder builder = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, placeFields);
        if (typeFilter != null) builder.setTypeFilter(typeFilter);
        startActivityForResult(builder.build(requireContext()), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE || resultCode == Activity.RESULT_CANCELED) return;
        try {
            Place place = Autocomplete.getPlaceFromIntent(data);
            setText(place.getAddress() != null ? place.getAddress() : place.getName());
            if (listener != null) listener.onPlaceSelected(place);
        } catch (IllegalArgumentException e) {
            if (listener != null) listener.onError(new Status(CommonStatusCodes.ERROR, e.getMessage()));
        }
    }
}
