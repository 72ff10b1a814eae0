/*
 * Binds each Workflow's workflow text into a row inflated from item_workflow_list and forwards row
 * taps to a listener that the owner assigns after construction. The list is fixed when the adapter
 * is built, so the item count and positions never change inside the adapter.
 */
package com.velvotia.kellynow.provider.fragment.workflow_list.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.kellynow.R
import com.velvotia.serveturelibrary.jobsearch.model.Workflow

class WorkflowListAdapter(private val workflows: List<Workflow>): RecyclerView.Adapter<WorkflowListAdapter.WorkflowViewHolder>() {
    /**
     * Read when a row is tapped, not when it is bound, so a listener assigned after rows are bound
     * still gets taps; null means taps are ignored.
     */
    var onWorkflowClickListener: OnWorkflowClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): WorkflowViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_workflow_list, parent, false)

        return WorkflowViewHolder(view)
    }

    override fun getItemCount(): Int {
        return workflows.size
    }

    override fun onBindViewHolder(holder: WorkflowViewHolder, position: Int) {
        holder.bind(workflows[position])
    }

    inner class WorkflowViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var item: Workflow? = null

        fun bind(item: Workflow) {
            this.item = item

            itemView.apply {
                findViewById<TextView>(R.id.tv_workflow).text = item.workflow
                // Set again on every bind, so a recycled row reports the item it now shows rather
                // than the one it showed before.
                setOnClickListener {
                    this@WorkflowListAdapter.onWorkflowClickListener?.onWorkflowClick(item)
                }
            }
        }
    }

    interface OnWorkflowClickListener {
        fun onWorkflowClick(workflow: Workflow)
    }
}
