/*
 * Shows a location list field whose text holds entries separated by "|", each a comma-separated
 * record. In edit mode a tap parses those entries into ProfileLocation objects and opens
 * ProfileLocationActivity for a result. onActivityResult stores the returned string back in the
 * field and tells the callback whether the field is now filled. The shown value is a shortened
 * form built by formatLocationString.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.google.android.gms.maps.model.LatLng
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.dynamic.activity.ProfileLocationActivity
import com.velvotia.serveturelibrary.dynamic.model.ActivityResultExpecting
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView
import com.velvotia.serveturelibrary.model.ProfileLocation

class DynamicLocationListWidget(
        context: Context,
        dynamicField: TextDynamicField,
        editFields: Boolean,
        layout: Int)
    : DynamicWidgetView<TextDynamicField>(context, dynamicField, editFields, layout), ActivityResultExpecting{

    override fun createView(layout: Int): View {
        val view = inflate(context, layout, null)
        val nameTextView = view!!.findViewById<TextView>(R.id.dynamic_field_name)
        val valueTextView = view.findViewById<TextView>(R.id.dynamic_field_value)
        errorText = view.findViewById(R.id.tv_error)

        if (isEditable) {
            this.isClickable = true
            this.setOnClickListener {
                val intent = Intent(context, ProfileLocationActivity::class.java)

                // Empty entries, such as the one after a trailing "|", are dropped before parsing.
                if(dynamicField?.text?.isNotEmpty() == true) {
                    val locations = dynamicField.text.split("|").toMutableList()
                    locations.removeAll { it.isEmpty() }

                    intent.putExtra("locationList", ArrayList(locations.map {
                        // The parts are zip code, state, a number read as Double, then optional
                        // latitude and longitude. For example, "12345,CA,2.5,40.7,-74.0" gets
                        // coordinates because it has more than four parts, while "12345,CA,2.5"
                        // gets none.
                        val items = it.split(",")
                        // A lone part is a state. If it is longer than two characters it is taken
                        // as the long name and the short name is derived from it; otherwise it is
                        // taken as the short name and the long name is derived.
                        if (items.size == 1)
                            ProfileLocation(
                                if(items[0].length > 2) items[0] else ProfileLocationActivity.getLongNameFromShort(items[0]),
                                if(items[0].length > 2) ProfileLocationActivity.getShortNameFromLong(items[0]) else items[0],
                                null,
                                null,
                                null
                            )
                        else
                            ProfileLocation(
                                if(items[1].length > 2) items[1] else ProfileLocationActivity.getLongNameFromShort(items[1]),
                                if(items[1].length > 2) ProfileLocationActivity.getShortNameFromLong(items[1]) else items[1],
                                items[0],
                                if (items.size > 4) LatLng(items[3].toDouble(), items[4].toDouble()) else null,
                                items[2].toDouble()
                            )
                    })
                    )
                }
                // The activity gets the field so it can send back its attributeId as field_id,
                // which onActivityResult checks.
                intent.putExtra("field", dynamicField)
                startActivityForResult(intent, 1001)
            }
        }

        nameTextView.text = dynamicField.displayName
        val value = dynamicField?.text?.let { formatLocationString(it) }

        valueTextView.text = value
        return view
    }

    /**
     * Formats a string containing location data into a more readable format.
     * Strips away the county and coordinates from each entry
     *
     * @param ugly The string containing the location data entries in a format of "zipCode,stateShort,counties"
     * @return The string to show the location in the format zipCode, stateShort | zipCode, state Short
     */
    private fun formatLocationString(ugly: String): String {

        val key = ugly.split("|")
        val response = StringBuilder()

        for(i in key){
            // A separator goes between non-empty entries only. For example, "1,CA|2,NY|" and
            // "1,CA|2,NY" both give "1, CA | 2, NY".
            if(i.isNotEmpty() && response.isNotEmpty()) {
                response.append(" | ")
            }

            if(i.contains(",")) {
                // Only the first two parts are kept, e.g. "12345,CA,2.5" becomes "12345, CA"; an
                // entry with no comma is copied as it is.
                response.append(i.split(",")[0] + ", " + i.split(",")[1])
            }else{
                response.append(i)
            }
        }

        return response.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent, callback: DynamicField.ShowChildrenCallback) {
        // The request code is not checked. Only a successful result carrying this field's
        // attributeId is applied, so other widgets that receive the same result ignore it.
        if (resultCode == Activity.RESULT_OK && data.getIntExtra("field_id", -1) == dynamicField!!.attributeId) {
            val listChoices: String? = data.getStringExtra("list_choices")
            dynamicField.setText(listChoices)
            // Passing isFilled lets the form show or hide the fields that depend on this one.
            callback.showChildren(dynamicField!!.attributeId, dynamicField!!.isFilled)
        }
    }

    companion object {
        /**
         * Same value as the literal passed to startActivityForResult.
         */
        private const val requestCode = 1001
    }
}
