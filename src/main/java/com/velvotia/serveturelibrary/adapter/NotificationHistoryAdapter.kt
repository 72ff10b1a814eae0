/*
 * Shows notifications in a RecyclerView, one row each with its message and date, with the message
 * in bold while the notification is unread. setList swaps the whole list and redraws. Both
 * getItemCount and onBindViewHolder read itemList, so the row count and the bound rows always come
 * from the same list.
 */
package com.velvotia.serveturelibrary.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.VelvotiaNotification

/**
 * Rows of the notification history: message and date, unread ones in bold.
 */
class NotificationHistoryAdapter : RecyclerView.Adapter<NotificationHistoryAdapter.ViewHolder>() {
    var itemList: List<VelvotiaNotification> = emptyList()

    /**
     * Replaces the list without comparing old and new, so notifyDataSetChanged rebinds every
     * visible row, including rows that did not change.
     */
    fun setList(list: List<VelvotiaNotification>) {
        itemList = list
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val message: TextView = view.findViewById(R.id.notification_message)
        val date: TextView = view.findViewById(R.id.notification_date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.notification_history_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.message.text = item.message
        // The typeface is set on every bind, in both directions, because a recycled holder keeps
        // the style of the row it showed before. Setting only BOLD would leave read rows bold
        // after scrolling.
        holder.message.setTypeface(null, if (item.isRead) Typeface.NORMAL else Typeface.BOLD)
        holder.date.text = item.date
    }

    override fun getItemCount(): Int = itemList.size
}
