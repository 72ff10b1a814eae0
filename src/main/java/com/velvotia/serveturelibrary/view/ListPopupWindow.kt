/*
 * Builds one padded TextView per string in a vertical layout. Each row's click lambda captures its
 * index, and the listener is read only at click time, so it can be set after construction.
 */
package com.velvotia.serveturelibrary.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Content of a small popup menu: one row per item, reporting taps with the row's position.
 */
class ListPopupWindow(context: Context, items: Array<String>, withDividers: Boolean) : LinearLayout(context) {

  interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
  }

  private var listener: OnItemClickListener? = null

  init {
    orientation = VERTICAL
    // 12 dp converted to pixels; rows get twice that horizontally.
    val padding = (context.resources.displayMetrics.density * 12f).toInt()
    items.forEachIndexed { position, item ->
      val row = TextView(context).apply {
        text = item
        setPadding(padding * 2, padding, padding * 2, padding)
        setOnClickListener { listener?.onItemClick(it, position) }
      }
      addView(row)
    }
    if (withDividers) {
      dividerDrawable = context.getDrawable(android.R.drawable.divider_horizontal_bright)
      // Dividers go only between rows, not above the first or below the last.
      showDividers = SHOW_DIVIDER_MIDDLE
    }
  }

  fun setOnItemClickListener(listener: OnItemClickListener) {
    this.listener = listener
  }
}
