/*
 * Shows an editable list of breaks in a RecyclerView, and each row displays a start time, an end
 * time and a delete action. setList replaces the contents of itemList wholesale. Tapping a time
 * hands that break to the OnBreakListListener so the host can respond. Tapping delete removes the
 * entry from itemList, tells the listener and redraws every row.
 */
package com.velvotia.serveturelibrary.provider.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.provider.model.VelvotiaBreak

class ManualTimeInputBreakAdapter(private val listener: OnBreakListListener) : RecyclerView.Adapter<ManualTimeInputBreakAdapter.BreakHolder>() {

    /**
     * Public and changed in place by the delete action, so it holds the same breaks the rows show.
     */
    var itemList: ArrayList<VelvotiaBreak> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BreakHolder {
        return BreakHolder(LayoutInflater.from(parent.context).inflate(R.layout.manual_input_break_item, parent, false))
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: BreakHolder, position: Int) {
        val item = itemList[position]
        holder.bind(item)

        val breakDelete = holder.mView.findViewById<TextView>(R.id.breakDelete)
        val breakStartValue = holder.mView.findViewById<TextView>(R.id.breakinValue)
        val breakEndValue = holder.mView.findViewById<TextView>(R.id.breakoutValue)

        holder.mView.setOnClickListener {
            if (holder.item != null) {
                itemList[position].let { holder.bind(it) }
            }
        }

        // Removes by the position captured at bind time. The full notifyDataSetChanged rebinds
        // every row, which refreshes those captured positions so the next delete removes the
        // intended entry.
        breakDelete.setOnClickListener {
            itemList.removeAt(position)
            listener.onBreaksUpdated()
            notifyDataSetChanged()
        }

        breakStartValue.setOnClickListener {
            listener.onBreakStartClicked(item)
        }

        breakEndValue.setOnClickListener {
            listener.onBreakEndClicked(item)
        }

        // Times are shown in 12-hour form, e.g. "9:30 AM". A null start or end leaves that text
        // view empty.
        breakStartValue.text = item.breakStart?.toString("h:mm a") ?: ""
        breakEndValue.text = item.breakEnd?.toString("h:mm a") ?: ""
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the contents are replaced inside
     * the same ArrayList, and the itemList reference is not swapped.
     */
    fun setList(itemList: List<VelvotiaBreak>?) {
        if (itemList != null) {
            this.itemList.clear()
            this.itemList.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    inner class BreakHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        var item: VelvotiaBreak? = null

        /**
         * Returns null only when the row has no breakDelete view; the callers in this adapter
         * ignore the result.
         */
        fun bind(item: VelvotiaBreak): Unit? {
            this.item = item

            // Underline the delete action
            val paintFlags = itemView.findViewById<TextView>(R.id.breakDelete).paintFlags or Paint.UNDERLINE_TEXT_FLAG
            val breakDelete: TextView? = itemView.findViewById(R.id.breakDelete)
            return breakDelete?.let { it.paintFlags = paintFlags }
        }
    }

    interface OnBreakListListener {
        fun onBreakStartClicked(item: VelvotiaBreak)
        fun onBreakEndClicked(item: VelvotiaBreak)
        fun onBreaksUpdated()
    }

}
