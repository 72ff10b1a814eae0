/*
 * Shows a count field as a SeekBar with a title and a label for the value. The bar takes its range
 * and starting position from the field. Each move writes the progress back to count and updates
 * the label, and the change listener is told only when the user lets go of the bar.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView

/**
 * Editable widget for count field */
class DynamicSliderWidget(
        context: Context,
        dynamicField: CountDynamicField,
        editFields: Boolean,
        layout: Int
) : DynamicWidgetView<CountDynamicField>(context, dynamicField, editFields, layout) {

    override fun createView(layout: Int): View {
        val view = inflate(context, layout, null)
        val title = view.findViewById<TextView>(R.id.title)
        val selectedValue = view.findViewById<TextView>(R.id.selectedValue)
        val backgroundService = view.findViewById<SeekBar>(R.id.slider)
        title.text = dynamicField!!.displayName
        // The label starts from defaultTypeValue and keeps its layout text when that value is
        // null; three named pay fields get a "$" prefix.
        if(dynamicField.defaultTypeValue != null){
            if(dynamicField.name == "shc_jsa_weekly_pay" || dynamicField.name == "gqr_jsaSalary" || dynamicField.name == "gqr_jsaPayrate") {
                selectedValue.text = "$" + dynamicField.defaultTypeValue

            }else{
                selectedValue.text =  dynamicField.defaultTypeValue.toString()
            }
        }
        backgroundService.max = dynamicField.max
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // SeekBar.min exists only from API 26, so older devices keep a minimum of 0.
            backgroundService.min = dynamicField.min
        }
        backgroundService.incrementProgressBy(dynamicField.increment)
        // Progress is set after the range so that it is clamped into it, and before the listener
        // is attached so that this call does not write to count.
        backgroundService.progress = dynamicField.count
        backgroundService.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for every change, whether the user made it or not.
                dynamicField.count = progress

                if (dynamicField.name == "shc_jsa_weekly_pay" || dynamicField.name == "gqr_jsaSalary" || dynamicField.name == "gqr_jsaPayrate") {
                    selectedValue.text = "$" + progress
                } else{
                    selectedValue.text = progress.toString()

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                changeListener?.dynamicFieldChanged(dynamicField)
            }
        })
        return view
    }
}
