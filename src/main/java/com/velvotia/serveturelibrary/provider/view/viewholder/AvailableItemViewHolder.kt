package com.velvotia.serveturelibrary.provider.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row of the available list; remembers which position of the adapter's list it shows.
 */
abstract class AvailableItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var boundRequestIndex: Int = 0
}
