/*
 * Keeps a growing list of job-order reports. setList starts the list over, updateList appends a
 * page, and both redraw every row. A new page is requested only when the last row is bound, which
 * happens as the user scrolls to the end.
 */
package com.velvotia.serveturelibrary.requester.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.requester.job.JobOrderReports

/**
 * Rows of job-order reports. Each row shows the date the list is sorted by (sortIndex 0 submit
 * date, 1 start date). Binding the last row while fewer than totalCount are shown asks for the
 * next page.
 */
class JobsAdapter(private val listener: JobsClickListener) : RecyclerView.Adapter<JobsAdapter.ViewHolder>() {

    interface JobsClickListener {
        fun onJobReportClicked(item: JobOrderReports)
        fun onPage()
    }

    private val items = ArrayList<JobOrderReports>()
    /**
     * Null means the total is unknown. The paging check then treats it as 0, so no page is
     * requested.
     */
    private var totalCount: Int? = null
    private var sortIndex = 0

    fun setList(list: List<JobOrderReports>, totalCount: Int?, sortIndex: Int) {
        items.clear()
        // setList is just updateList after clearing. A new sort or filter replaces the rows, while
        // the total and sort index are updated the same way as when paging.
        updateList(list, totalCount, sortIndex)
    }

    fun updateList(list: List<JobOrderReports>, totalCount: Int?, sortIndex: Int) {
        items.addAll(list)
        this.totalCount = totalCount
        this.sortIndex = sortIndex
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_job_report, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tv_job_name).text = item.keyAttrib
        holder.itemView.findViewById<TextView>(R.id.tv_job_date).text =
            if (sortIndex == 1) item.jobStartDate else item.jobSubmitDate
        holder.itemView.findViewById<TextView>(R.id.tv_job_workers).text =
            "${item.currentWorkerCount ?: 0}/${item.totalWorkerCount ?: 0}"
        holder.itemView.setOnClickListener { listener.onJobReportClicked(item) }
        // For example, with totalCount 45 and 20 rows loaded, binding position 19 requests the
        // next page. Once 45 rows are loaded, nothing more is asked for.
        if (position == items.size - 1 && items.size < (totalCount ?: 0)) {
            // The call is posted so the listener runs after the current bind. Changing the
            // adapter's data while the RecyclerView is binding is not allowed.
            holder.itemView.post { listener.onPage() }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
