/*
 * Renders a step tracker where each row shows a step's status_id as its number. Only the row whose
 * status_id equals currentStep is highlighted and shows its short description. The match is on
 * status_id, not on list position. For example, with steps whose ids are 1, 2 and 3 and a
 * currentStep of 2, row 2 shows its description on a green background, while rows 1 and 3 show
 * only a dimmed number on a transparent background.
 */
package com.velvotia.serveturelibrary.provider.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.SubmissionTrackerStep

class SubmissionTrackerAdapter(private val steps: List<SubmissionTrackerStep>, private var currentStep: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SubmissionStepViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.submission_tracker_step, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return steps.size
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates SubmissionStepViewHolder, so this check passes for every
        // row.
        if(vh is SubmissionStepViewHolder) {
            steps[position].let { step ->
                val holder = vh
                holder.stepNumber.text = step.status_id.toString()

                holder.shortDesc.text = step.status_short
                // Both branches set visibility, number color and background, because a recycled
                // holder may still carry the previous row's highlighted or dimmed state.
                if (currentStep != step.status_id) {
                    holder.shortDesc.visibility = View.GONE
                    holder.stepNumber.setTextColor(
                        ContextCompat.getColor(
                            holder.stepNumber.context,
                            R.color.intercom_black_40
                        )
                    )
                    holder.backgroundLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            holder.backgroundLayout.context,
                            android.R.color.transparent
                        )
                    )
                } else {
                    holder.shortDesc.visibility = View.VISIBLE
                    holder.stepNumber.setTextColor(
                        ContextCompat.getColor(
                            holder.stepNumber.context,
                            R.color.status_black
                        )
                    )
                    // Step 1 uses its own drawable in place of the plain green fill used for any
                    // other current step.
                    if(currentStep == 1){
                        holder.backgroundLayout.background = ContextCompat.getDrawable(holder.backgroundLayout.context, R.drawable.submission_tracker_first)
                    }
                    else {
                        holder.backgroundLayout.setBackgroundColor(
                            ContextCompat.getColor(
                                holder.backgroundLayout.context,
                                R.color.verify_green
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Looks up the three views once when the holder is created, so binding does not search the row
     * again.
     */
    inner class SubmissionStepViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var backgroundLayout: RelativeLayout = itemView.findViewById(R.id.tracker_step_background)
        var stepNumber: TextView = itemView.findViewById(R.id.stepNumber)
        var shortDesc: TextView = itemView.findViewById(R.id.shortDesc)
    }
}
