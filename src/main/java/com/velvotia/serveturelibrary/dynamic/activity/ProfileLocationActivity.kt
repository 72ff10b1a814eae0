/*
 * Lets the user build a list of US locations, each a whole state or a ZIP code with its county,
 * and returns that list to the caller. onCreate loads the field and any earlier locations from the
 * intent and fills the state spinner from STATES. addLocation checks the inputs and appends a
 * location, and showLocations redraws one row with a remove button for each entry. The locations
 * list is the state all three share, and onBackPressed joins it into the result. The companion's
 * lookups convert between postal codes and state names.
 */
package com.velvotia.serveturelibrary.dynamic.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField
import com.velvotia.serveturelibrary.model.ProfileLocation
import com.velvotia.serveturelibrary.util.Constants

/**
 * Edits a location-list field: the worker's states, or ZIP codes within a state, each removable.
 * Back or Done hands the list back as "field_id" and "list_choices" (the entries joined by "|").
 */
class ProfileLocationActivity : AppCompatActivity() {
    /**
     * Null when the intent has no "field" extra; the toolbar then shows the default title and no
     * result is set on leaving.
     */
    private var field: TextDynamicField? = null
    private val locations = ArrayList<ProfileLocation>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_location)

        field = intent.getParcelableExtra("field")
        // Earlier entries are copied into this activity's own list, which adding and removing then
        // change.
        intent.getParcelableArrayListExtra<ProfileLocation>(Constants.DYNAMIC_PROFILE_LIST)?.let { locations.addAll(it) }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = field?.displayName ?: getString(R.string.profile_location_title)
        val icon = resources.getDrawable(R.drawable.ic_navigate_before_white_24dp)
        icon.setColorFilter(resources.getColor(R.color.dark_blue_icon_color), PorterDuff.Mode.SRC_IN)
        toolbar.navigationIcon = icon
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The spinner lists the names in STATES order, so in addLocation its selected position
        // indexes STATES directly.
        findViewById<Spinner>(R.id.sp_location_state).adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, STATES.map { it.second })
        findViewById<Button>(R.id.btn_location_add).setOnClickListener { addLocation() }
        findViewById<Button>(R.id.submit).setOnClickListener { onBackPressed() }
        showLocations()
    }

    override fun onBackPressed() {
        // Set before super finishes the activity, so the caller receives it.
        field?.let {
            val data = Intent()
            data.putExtra("field_id", it.attributeId)
            // Each part is one location's toEntry(), so two locations give "a|b" and an empty list
            // gives an empty string.
            data.putExtra("list_choices", locations.joinToString("|") { location -> location.toEntry() })
            setResult(Activity.RESULT_OK, data)
        }
        // When field is null nothing was set above, so the caller gets the default
        // RESULT_CANCELED.
        super.onBackPressed()
    }

    /** A ZIP code needs its county; without a ZIP code the whole state is added. */
    private fun addLocation() {
        val state = STATES[findViewById<Spinner>(R.id.sp_location_state).selectedItemPosition]
        val zipEdit = findViewById<EditText>(R.id.et_location_zip)
        val countyEdit = findViewById<EditText>(R.id.et_location_county)
        val zip = zipEdit.text.toString().trim()
        // The county is read as a number: "12" gives 12.0, and an empty or non-numeric entry gives
        // null.
        val county = countyEdit.text.toString().trim().toDoubleOrNull()
        // Example: ZIP "10001" with the county left blank stops here with an error. A blank ZIP
        // skips this check, whatever the county holds.
        if (zip.isNotEmpty() && county == null) {
            countyEdit.error = getString(R.string.profile_location_county_required)
            return
        }
        // The county is kept only together with a ZIP code, so a state-only entry has null for
        // both. The fourth argument is always null here.
        val location = ProfileLocation(state.second, state.first, zip.ifEmpty { null }, null, if (zip.isEmpty()) null else county)
        // Duplicates are judged by toEntry(), so adding the same state or ZIP twice leaves one
        // entry; the inputs are cleared either way.
        if (locations.none { it.toEntry() == location.toEntry() }) locations.add(location)
        zipEdit.setText("")
        countyEdit.setText("")
        showLocations()
    }

    private fun showLocations() {
        val container = findViewById<LinearLayout>(R.id.ll_profile_locations)
        // Every change rebuilds all rows from scratch instead of updating them in place.
        container.removeAllViews()
        locations.forEach { location ->
            val row = View.inflate(this, R.layout.item_profile_location, null)
            row.findViewById<TextView>(R.id.tv_profile_location).text =
                if (location.zip.isNullOrEmpty()) location.stateLong else "${location.zip}, ${location.stateShort}"
            row.findViewById<Button>(R.id.btn_profile_location_remove).setOnClickListener {
                // Each remove button holds its own row's location, removes it from the list and
                // redraws.
                locations.remove(location)
                showLocations()
            }
            container.addView(row)
        }
    }

    /**
     * The lookups trim the input and compare without regard to case, so " ny " gives "New York".
     * An unknown input comes back untouched, spaces included.
     */
    companion object {
        /** US states and DC: postal code to name. */
        private val STATES = listOf(
            "AL" to "Alabama", "AK" to "Alaska", "AZ" to "Arizona", "AR" to "Arkansas", "CA" to "California",
            "CO" to "Colorado", "CT" to "Connecticut", "DE" to "Delaware", "DC" to "District of Columbia",
            "FL" to "Florida", "GA" to "Georgia", "HI" to "Hawaii", "ID" to "Idaho", "IL" to "Illinois",
            "IN" to "Indiana", "IA" to "Iowa", "KS" to "Kansas", "KY" to "Kentucky", "LA" to "Louisiana",
            "ME" to "Maine", "MD" to "Maryland", "MA" to "Massachusetts", "MI" to "Michigan", "MN" to "Minnesota",
            "MS" to "Mississippi", "MO" to "Missouri", "MT" to "Montana", "NE" to "Nebraska", "NV" to "Nevada",
            "NH" to "New Hampshire", "NJ" to "New Jersey", "NM" to "New Mexico", "NY" to "New York",
            "NC" to "North Carolina", "ND" to "North Dakota", "OH" to "Ohio", "OK" to "Oklahoma", "OR" to "Oregon",
            "PA" to "Pennsylvania", "RI" to "Rhode Island", "SC" to "South Carolina", "SD" to "South Dakota",
            "TN" to "Tennessee", "TX" to "Texas", "UT" to "Utah", "VT" to "Vermont", "VA" to "Virginia",
            "WA" to "Washington", "WV" to "West Virginia", "WI" to "Wisconsin", "WY" to "Wyoming"
        )

        /** The state's name for its postal code; an unknown code is returned as it is. */
        @JvmStatic
        fun getLongNameFromShort(shortName: String): String =
            STATES.firstOrNull { it.first.equals(shortName.trim(), true) }?.second ?: shortName

        /** The state's postal code for its name; an unknown name is returned as it is. */
        @JvmStatic
        fun getShortNameFromLong(longName: String): String =
            STATES.firstOrNull { it.second.equals(longName.trim(), true) }?.first ?: longName
    }
}
