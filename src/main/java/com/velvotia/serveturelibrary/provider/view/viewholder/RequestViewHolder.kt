/*
 * Caches the views of one request row when the holder is created. It gives the adapter show/hide
 * pairs for the response-time block and the submission tracker, so a recycled row can be switched
 * either way on each bind. setSubmissionTrackerSteps fills the tracker, which is itself a
 * RecyclerView, with an adapter built from the steps and the row's status.
 */
package com.velvotia.serveturelibrary.provider.view.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.SubmissionTrackerStep
import com.velvotia.serveturelibrary.provider.adapter.SubmissionTrackerAdapter

/**
 * Row of a single offered request or of an external (job search) job: layout available_session_row.
 */
class RequestViewHolder(itemView: View) : AvailableItemViewHolder(itemView) {
    val date: TextView = itemView.findViewById(R.id.session_date)
    val dateTitle: TextView = itemView.findViewById(R.id.tv_date)
    val itemType: TextView = itemView.findViewById(R.id.tv_item_type)
    val jobPosition: TextView = itemView.findViewById(R.id.session_language)
    val time: TextView = itemView.findViewById(R.id.session_time)
    val tvTimeTitle: View = itemView.findViewById(R.id.tv_time_title)
    val duration: TextView = itemView.findViewById(R.id.session_duration)
    val location: TextView = itemView.findViewById(R.id.session_location)
    val tvResponseTime: TextView = itemView.findViewById(R.id.tv_response_time)
    val responseTime: TextView = itemView.findViewById(R.id.session_response_time)
    val statusIndicator: ImageView = itemView.findViewById(R.id.session_status_icon)
    val timeContainer: View = itemView.findViewById(R.id.ll_time_container)
    val locationHolder: View = itemView.findViewById(R.id.session_location_holder)
    val dateContainer: View = itemView.findViewById(R.id.dateContainer)
    /**
     * Declared as a View but cast to RecyclerView in setSubmissionTrackerSteps. The
     * submission_tracker element in the layout must be a RecyclerView, or that cast fails.
     */
    val submissionTrackerLayout: View = itemView.findViewById(R.id.submission_tracker)
    private val responseTimeContainer: View = itemView.findViewById(R.id.response_time_container)

    fun hideResponseTime() {
        responseTimeContainer.visibility = View.GONE
    }

    fun showResponseTime() {
        responseTimeContainer.visibility = View.VISIBLE
    }

    fun showSubmissionTracker() {
        submissionTrackerLayout.visibility = View.VISIBLE
    }

    fun hideSubmissionTracker() {
        submissionTrackerLayout.visibility = View.GONE
    }

    /**
     * Builds a new layout manager and adapter on every call. Null steps give an empty tracker
     * rather than an error, and statusId is passed to SubmissionTrackerAdapter unchanged.
     */
    fun setSubmissionTrackerSteps(context: Context, steps: List<SubmissionTrackerStep>?, statusId: Int) {
        val list = submissionTrackerLayout as RecyclerView
        // The layout is horizontal and not reversed, so the steps run left to right in list order.
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = SubmissionTrackerAdapter(steps ?: emptyList(), statusId)
    }
}
