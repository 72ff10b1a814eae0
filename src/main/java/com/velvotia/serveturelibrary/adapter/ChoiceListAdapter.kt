/*
 * Binds TimeSheetOrderInfo items to single-choice rows and reports taps through
 * OnChoiceListListener. Each row's kind is decided per item by whether timePeriod is set.
 */
package com.velvotia.serveturelibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.response.TimeSheetOrderInfo

/**
 * The verify tab's choices: job orders (with a job id) or time periods (with a time period text).
 */
class ChoiceListAdapter(private val listener: OnChoiceListListener) : RecyclerView.Adapter<ChoiceListAdapter.ViewHolder>() {

    interface OnChoiceListListener {
        fun onChoiceSelected(item: TimeSheetOrderInfo)
        fun onTimePeriodSelected(item: TimeSheetOrderInfo)
    }

    private val items = ArrayList<TimeSheetOrderInfo>()

    /**
     * Copies the given items into its own list and redraws every row.
     */
    fun setList(list: ArrayList<TimeSheetOrderInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_single_choice, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val text = holder.itemView.findViewById<TextView>(R.id.list_choice_text)
        // A non-null timePeriod makes the row a time period, reported to onTimePeriodSelected;
        // otherwise the row is a job order.
        if (item.timePeriod != null) {
            text.text = item.timePeriod
            holder.itemView.setOnClickListener { listener.onTimePeriodSelected(item) }
        } else {
            // Two lines: e.g. Cashier on the first, then the start date, a dash and the end date
            // on the second.
            text.text = "${item.jobName}\n${item.startDate} - ${item.endDate}"
            holder.itemView.setOnClickListener { listener.onChoiceSelected(item) }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
