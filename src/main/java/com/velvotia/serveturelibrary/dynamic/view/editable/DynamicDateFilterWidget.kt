/*
 * Builds a seekbar date picker whose progress is a number of days. The chosen date, formatted as
 * yyyy-MM-dd, is shown in a label and written to the field's text. A saved default restores the
 * label and the progress. Every later progress change recomputes the date, stores the date and
 * progress on the field, and notifies the change listener if one is set.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable

import android.content.Context
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class DynamicDateFilterWidget(
  context: Context, dynamicField: TextDynamicField,
  editFields: Boolean, layout: Int
) : DynamicWidgetView<TextDynamicField>(
  context, dynamicField, editFields, layout
) {
  override fun createView(layout: Int): View {
    val v = inflate(context, layout, null)

    val title = v.findViewById<TextView>(R.id.title)
    val selectedDate = v.findViewById<TextView>(R.id.selectedDate)
    val seekBar = v.findViewById<SeekBar>(R.id.dateSeekbar)
    title.text = dynamicField.displayName
    if (dynamicField.defaultTypeValue != null) {
      selectedDate.text = dynamicField.defaultTypeValue.toString()
      // Progress and max are both set before the listener is attached, so these assignments do not
      // fire it.
      seekBar.progress = dynamicField.seekbarProgress
    }
    //Setting the number of days in the current month as max progress of the seekbar: example 31
    seekBar.max = LocalDate.now().lengthOfMonth()
    //Seekbar change listener to track user change on dates
    var selectedDays = 0L
    // Never reassigned in this method, so each change takes the days-back-from-today branch.
    var absoluteDate = false
    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(bar: SeekBar?, i: Int, b: Boolean) {
        selectedDays = seekBar.progress.toLong()
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        //absoluteDate: the progress counts days from the start of the current month,
        //otherwise it counts days back from today
        if (absoluteDate) {
          val completeDate = LocalDate.now()
            .withDayOfMonth(1).plusDays(selectedDays)
            .format(formatter)
          selectedDate.text = completeDate
        } else {
          // Example: progress 5 gives the date five days before today; the largest offset equals
          // the number of days in the current month.
          val completeDate = LocalDate.now().minusDays(selectedDays)
            .format(formatter)
          selectedDate.text = completeDate
        }
        dynamicField.text = selectedDate.text.toString()
        dynamicField.seekbarProgress = seekBar.progress
        changeListener?.dynamicFieldChanged(dynamicField)
      }

      override fun onStartTrackingTouch(bar: SeekBar?) {}
      override fun onStopTrackingTouch(bar: SeekBar?) {}
    })
    return v
  }
}
