/*
 * Builds an editable currency input that parses its text into a double on each edit and stores it
 * as the field's data. An error label appears when the amount is outside the field's bounds or
 * cannot be parsed. No change listener is called here, so the amount is only stored on the field.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CurrencyDynamicField
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView

class DynamicCurrencyWidget(
  context: Context,
  dynamicField: CurrencyDynamicField, editFields: Boolean, layout: Int
) : DynamicWidgetView<CurrencyDynamicField>(context, dynamicField, editFields, layout) {

  override fun createView(layout: Int): View {
    //Inflate this widget
    val v: View = inflate(context, layout, null)
    val title = v.findViewById<TextView>(R.id.dynamic_currency_title)
    title.text = dynamicField.displayName
    errorText = v.findViewById(R.id.tv_currency_error)
    val et = v.findViewById<EditText>(R.id.dynamic_currency_value)
    // The initial text is set before the watcher is added, so it is not parsed.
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
          val currency = if (editable != null) editable.toString()
            .toDouble() else 0.0
          dynamicField.data = currency
          // Bounds are exclusive: with minAmount 10 and maxAmount 100, 50 hides the error while 10
          // or 100 show it.
          if (currency > dynamicField.minAmount && currency < dynamicField.maxAmount) errorText!!.visibility =
            View.GONE else errorText!!.visibility = View.VISIBLE
        } catch (e: Exception) {
          e.printStackTrace()
          dynamicField.data = 0.0
          errorText?.visibility = View.VISIBLE
        }
      }
    })
    return v
  }
}
