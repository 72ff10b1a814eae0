/*
 * Builds an editable decimal input that parses its text into a double on each edit and stores it
 * as the field's data. It then shows or hides an error label against the field's bounds and tells
 * the change listener.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DecimalDynamicField
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView

class DynamicDecimalEditWidget(
  context: Context,
  dynamicField: DecimalDynamicField,
  editFields: Boolean,
  layout: Int
) : DynamicWidgetView<DecimalDynamicField>(context, dynamicField, editFields, layout) {

  override fun createView(layout: Int): View {
    //Inflate this widget
    val v: View = inflate(context, layout, null)
    val title = v.findViewById<TextView>(R.id.dynamic_decimal_title)
    title.text = dynamicField.displayName
    errorText = v.findViewById(R.id.tv_decimal_error)
    val et = v.findViewById<EditText>(R.id.dynamic_decimal_count_value)
    // Set before the watcher is attached, so the initial value is neither parsed nor reported.
    et.setText(dynamicField.data.toString())
    et.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(
        charSequence: CharSequence?,
        i: Int,
        i1: Int,
        i2: Int
      ) {
      }

      override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
      override fun afterTextChanged(editable: Editable?) {
        try {
          val decimal = if (editable != null) editable.toString()
            .toDouble() else 0.0
          dynamicField.data = decimal
          // Both bounds are exclusive: with minAmount 0 and maxAmount 5, 2.5 hides the error but 5
          // shows it. The value is stored and reported either way.
          if (decimal > dynamicField.minAmount && decimal < dynamicField.maxAmount) errorText!!.visibility =
            View.GONE else errorText!!.visibility = View.VISIBLE
          if (changeListener != null) changeListener!!.dynamicFieldChanged(dynamicField!!)
        } catch (e: Exception) {
          e.printStackTrace()
          // Reached on empty or non-numeric text: data resets to 0.0, the error shows and the
          // listener is not called.
          dynamicField.data = 0.0
          errorText!!.visibility = View.VISIBLE
        }
      }
    })
    return v
  }
}
