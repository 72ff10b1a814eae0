/*
 * Looks up each view of a job row once, when the holder is created, so the adapter can fill them
 * on every bind without searching the layout again. The response-time block is private and can
 * only be hidden through this class. Nothing in this class makes it visible again.
 */
package com.velvotia.serveturelibrary.provider.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velvotia.serveturelibrary.R

/**
 * Row of a job offering several shifts: layout available_job_row.
 */
class JobViewHolder(itemView: View) : AvailableItemViewHolder(itemView) {
    /**
     * These values are non-null Kotlin properties. A missing id in the layout therefore fails when
     * the holder is created, not later at bind time.
     */
    val statusIndicator: ImageView = itemView.findViewById(R.id.job_status_icon)
    val itemType: TextView = itemView.findViewById(R.id.tv_item_type)
    val numberOfRequests: TextView = itemView.findViewById(R.id.tv_number_of_requests)
    val jobPosition: TextView = itemView.findViewById(R.id.job_position)
    val time: TextView = itemView.findViewById(R.id.job_time)
    val duration: TextView = itemView.findViewById(R.id.job_duration)
    val location: TextView = itemView.findViewById(R.id.job_location)
    val availablePositions: TextView = itemView.findViewById(R.id.tv_available_positions)
    val datePeriod: TextView = itemView.findViewById(R.id.tv_date_period)
    val dateLabel: TextView = itemView.findViewById(R.id.tv_date_label)
    val locationHolder: View = itemView.findViewById(R.id.job_location_holder)
    val timeContainer: View = itemView.findViewById(R.id.ll_time_container)
    private val responseTimeContainer: View = itemView.findViewById(R.id.response_time_container)

    fun hideResponseTime() {
        responseTimeContainer.visibility = View.GONE
    }
}
