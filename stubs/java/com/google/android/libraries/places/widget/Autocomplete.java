// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), NOT the library:
// builds the intent of the stand-in search screen (AutocompleteActivity) and reads its result,
// which carries the picked Place under "selected_place".
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an intent for the local AutocompleteActivity rather than the SDK's hosted search, and
 * reads the picked Place back. Unlike the SDK, it has no getStatusFromIntent, and its builder
 * offers only a type filter beyond the mode and fields.
 */
public final class Autocomplete {
    static final String EXTRA_PLACE = "selected_place";
    static final String EXTRA_FIELDS = "places/fields";
    static final String EXTRA_TYPE_FILTER = "places/type_filter";
    static final String EXTRA_MODE = "places/mode";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        Place place = intent == null ? null : intent.getParcelableExtra(EXTRA_PLACE);
        if (place == null) throw new IllegalArgumentException("Intent does not contain a Place");
        return place;
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private TypeFilter typeFilter;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field f : fields) names.add(f.name());
            Intent intent = new Intent(context, AutocompleteActivity.class)
                    .putStringArrayListExtra(EXTRA_FIELDS, names)
                    .putExtra(EXTRA_MODE, mode.name());
            if (typeFilter != null) intent.putExtra(EXTRA_TYPE_FILTER, typeFilter.name());
            return intent;
        }
    }
}
