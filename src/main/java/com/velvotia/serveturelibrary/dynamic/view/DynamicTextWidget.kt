/*
 * Shows one dynamic field as a name label and a value, which appears either as plain text in a
 * TextView or as HTML in a WebView. createView inflates the layout and keeps the three views. The
 * text-taking constructor and refreshView both send a string through setValueText, which uses the
 * companion regex to pick the view. They then call adjustValueTextPosition, which places the value
 * beside or below the name. That placement reads only the text given to the secondary constructor,
 * which stays empty when the primary constructor is used.
 */
package com.velvotia.serveturelibrary.dynamic.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField
import com.velvotia.serveturelibrary.util.ViewUtil
import java.util.regex.Pattern

class DynamicTextWidget : DynamicWidgetView<DynamicField> {
  /**
   * Set in createView; before that, every ?. call on these views does nothing.
   */
  private var nameTv: TextView? = null
  private var valueTv: TextView? = null
  private var valueWebviewTv: WebView? = null
  // Text given at construction; its length decides where the value is placed
  private var text: SpannableString = SpannableString("")

  constructor(
    context: Context,
    dynamicField: DynamicField,
    editable: Boolean,
    layout: Int
  ) : super(context, dynamicField, editable, layout)

  constructor(
    context: Context,
    dynamicField: DynamicField,
    editable: Boolean,
    text: String,
    layout: Int
  ) : this(context, dynamicField, editable, layout) {
    this.text = SpannableString(text)
    nameTv?.text = dynamicField.displayName
    // Widget type 31 shows its value with a '$' prefix
    if (dynamicField.widgetType == 31) {
      setValueText("$$text")
    } else {
      setValueText(text)
    }
    adjustValueTextPosition()
  }

  override fun createView(layout: Int): View {
    val view = inflate(context, layout, null)

    nameTv = view.findViewById(R.id.dynamic_field_name)
    valueTv = view.findViewById(R.id.dynamic_field_value)
    valueWebviewTv = view.findViewById(R.id.dynamic_field_value_webview)

    return view
  }

  override fun refreshView() {
    // Count fields are formatted by ViewUtil.getDurationValue and text fields give their text; any
    // other field type yields null, which setValueText shows on the plain TextView.
    val value = when (dynamicField) {
      is CountDynamicField -> ViewUtil.getDurationValue((dynamicField as CountDynamicField).count)
      is TextDynamicField -> (dynamicField as TextDynamicField).text
      else -> null
    }
    setValueText(value)
    // Placement depends on the constructor text, not on this refreshed value, so a long refreshed
    // value still sits beside the name when that text is 30 characters or fewer.
    adjustValueTextPosition()
  }

  private fun setValueText(value: String?) {
    // HTML values go to the WebView and hide the TextView; plain values go to the TextView and hide the WebView.
    if (isHtml(value)) {
      valueWebviewTv?.visibility = View.VISIBLE
      val settings = valueWebviewTv?.settings
      if (settings != null) {
        settings.useWideViewPort = true
        settings.defaultFontSize = 13
      }
      valueWebviewTv?.setPadding(0, 0, 0, 0)
      valueWebviewTv?.isFocusable = false
      valueWebviewTv?.isFocusableInTouchMode = false
      valueWebviewTv?.isVerticalScrollBarEnabled = false
      valueWebviewTv?.isHorizontalScrollBarEnabled = false
      valueWebviewTv?.setBackgroundColor(Color.TRANSPARENT)
      valueTv?.visibility = View.GONE
      valueWebviewTv?.loadData(value.toString(), "text/html", "UTF-8")
    } else {
      valueWebviewTv?.visibility = View.GONE
      valueTv?.visibility = View.VISIBLE
      // Carriage returns become newlines, so "a\r\nb" shows as "a\n\nb", with a blank line.
      valueTv?.text = value?.replace("\r", "\n")
    }
  }

  private fun adjustValueTextPosition() {
    val nameParams = nameTv?.layoutParams as? RelativeLayout.LayoutParams
    val valueTvParams = valueTv?.layoutParams as? RelativeLayout.LayoutParams
    // Example: a 31-character text puts the value under the name and drops vertical centring,
    // while 30 characters keeps it to the right. Each branch removes the other branch's rule, so
    // BELOW and RIGHT_OF are never set together.
    if (text.length > 30) {
      nameParams?.removeRule(RelativeLayout.CENTER_VERTICAL)
      valueTvParams?.removeRule(RelativeLayout.RIGHT_OF)
      valueTvParams?.addRule(RelativeLayout.BELOW, R.id.dynamic_field_name)
    } else {
      nameParams?.addRule(RelativeLayout.CENTER_VERTICAL)
      valueTvParams?.removeRule(RelativeLayout.BELOW)
      valueTvParams?.addRule(RelativeLayout.RIGHT_OF, R.id.dynamic_field_name)
    }
  }

  private fun isHtml(value: String?): Boolean {
    if (value == null) {
      return false
    }
    // find() matches anywhere in the string: "<b>hi</b>" and "<br/>" count as HTML, but a lone
    // "<br>" with no closing tag, or "a < b", does not.
    return htmlPattern.matcher(value).find()
  }

  companion object {
    // HTML Detection
    private const val TAG_START = "<\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)>"
    private const val TAG_END = "</\\w+>"
    private const val TAG_SELF_CLOSING = "<\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/>"
    /**
     * Named entities only, with at least two characters after '&': "&amp;" matches, "&#39;" does
     * not.
     */
    private const val HTML_ENTITY = "&[a-zA-Z][a-zA-Z0-9]+;"
    /**
     * DOTALL lets .* between an opening and a closing tag span line breaks.
     */
    private val htmlPattern = Pattern.compile(
      "($TAG_START.*$TAG_END)|($TAG_SELF_CLOSING)|($HTML_ENTITY)", Pattern.DOTALL
    )
  }
}
