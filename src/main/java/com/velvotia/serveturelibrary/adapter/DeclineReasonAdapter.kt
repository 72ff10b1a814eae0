/*
 * Shows decline reasons as radio buttons and keeps the single choice itself, since each row is
 * checked only when its position matches selectedItem. A tap stores the new choice and redraws the
 * old row and the new one.
 */
package com.velvotia.serveturelibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.DeclineReason

/**
 * Single-choice list of decline reasons; [selectedItem] is the chosen reason with its position.
 */
class DeclineReasonAdapter : RecyclerView.Adapter<DeclineReasonAdapter.ReasonHolder>() {

    private var list: List<DeclineReason> = emptyList()
    /**
     * Null until a reason is tapped; readable from outside but set only here.
     */
    var selectedItem: Pair<DeclineReason, Int>? = null
        private set

    fun setList(reasons: List<DeclineReason>) {
        list = reasons
        // A new list clears the choice, because the old positions no longer apply.
        selectedItem = null
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonHolder =
        ReasonHolder(LayoutInflater.from(parent.context).inflate(R.layout.decline_reason_item, parent, false))

    override fun onBindViewHolder(holder: ReasonHolder, position: Int) {
        val reason = list[position]
        holder.radio.text = reason.reason
        // The check is rebuilt from selectedItem on every bind, so a recycled row does not keep a
        // stale check.
        holder.radio.isChecked = selectedItem?.second == position
        holder.radio.setOnClickListener {
            val previous = selectedItem?.second
            selectedItem = Pair(reason, position)
            // Only the previous row and the new one are redrawn, unchecking one and checking the
            // other; e.g. moving from 1 to 3 redraws rows 1 and 3.
            previous?.let { notifyItemChanged(it) }
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int = list.size

    class ReasonHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radio: RadioButton = view.findViewById(R.id.decline_reason_radio)
    }
}
