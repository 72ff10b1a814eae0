/*
 * Lists a fixed total row at adapter position 0, built from the EarningsTotals sums, and maps each
 * later position to rows[position - 1]. Both kinds of row share one layout and one holder type,
 * and only shift rows pass taps to the listener.
 */
package com.velvotia.serveturelibrary.provider.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.provider.model.EarningsTotals
import java.util.Locale

/**
 * The totals first, then a row per paid shift; tapping a shift hands it to the listener.
 */
class EarningsAdapter(private val totals: EarningsTotals, private val listener: OnItemClickListener) :
        RecyclerView.Adapter<EarningsAdapter.RowHolder>() {

    interface OnItemClickListener {
        fun onItemClick(earningRow: EarningsTotals.EarningRow)
    }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_earning_title)
        val amount: TextView = view.findViewById(R.id.tv_earning_amount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.earnings_row, parent, false))

    /**
     * Holders are recycled between positions, so the total row clears any click listener a shift
     * row left on the reused view. Without that, tapping the total could report a shift.
     */
    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        if (position == 0) {
            holder.title.text = "Total"
            holder.amount.text = format(totals.totalEarnings, totals.totalHours)
            holder.itemView.setOnClickListener(null)
        } else {
            val row = totals.rows[position - 1]
            holder.title.text = "${row.jobTitle} ${row.requestDate}"
            holder.amount.text = format(row.earnings, row.hours)
            holder.itemView.setOnClickListener { listener.onItemClick(row) }
        }
    }

    /**
     * The extra slot is for the total row. With no shifts the count is 1 and only the total shows,
     * as "$0.00 · 0.00 h".
     */
    override fun getItemCount() = totals.rows.size + 1

    /**
     * Locale.US keeps the decimal point a dot on any device. For example, 123.456 earned over 7.5
     * hours shows as "$123.46 · 7.50 h".
     */
    private fun format(earnings: Double, hours: Double) = String.format(Locale.US, "$%.2f · %.2f h", earnings, hours)
}
