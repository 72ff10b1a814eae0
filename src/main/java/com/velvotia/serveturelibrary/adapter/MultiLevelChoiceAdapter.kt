/*
 * Flattens an AccordionListItem tree into rows, the list of what is shown, and keeps the open
 * nodes in expanded. onRowClick either opens or closes a node through expand and collapse, or
 * toggles a leaf's isSelected. expand and collapse insert or remove rows just below the node and
 * notify the matching range. Rows start as the roots, all closed.
 */
package com.velvotia.serveturelibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.AccordionListItem

/**
 * Shows a tree of choices as an accordion: the roots first, a node's children below it while it is
 * open. A tap on a node opens or closes it; a tap on a leaf toggles its selection. Every tap is
 * reported to the listener.
 */
class MultiLevelChoiceAdapter(
    roots: ArrayList<AccordionListItem>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<MultiLevelChoiceAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(accordionListItem: AccordionListItem)
    }

    /**
     * The visible rows in display order; a node's open descendants directly follow it, at deeper
     * levels.
     */
    private val rows = ArrayList<AccordionListItem>(roots)
    /**
     * Opening a node adds only its direct children, and collapse removes descendants from this
     * set, so reopened children start closed.
     */
    private val expanded = HashSet<AccordionListItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_multi_level_choice, parent, false))

    override fun getItemCount(): Int = rows.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = rows[position]
        val density = holder.itemView.resources.displayMetrics.density
        holder.text.text = item.text
        // The indent grows by 24dp per level from 16dp and is converted to pixels; e.g. level 2 at
        // density 2.0 gives 128 px on the left.
        holder.itemView.setPadding(((16 + 24 * item.level) * density).toInt(), 0, (16 * density).toInt(), 0)
        // A node with children shows an arrow, up when open; a selected leaf shows a check; any
        // other leaf hides the icon but keeps its space.
        when {
            item.hasChildren() -> {
                holder.indicator.visibility = View.VISIBLE
                holder.indicator.setImageResource(
                    if (expanded.contains(item)) R.drawable.ic_keyboard_arrow_up_black_24dp
                    else R.drawable.ic_keyboard_arrow_down_black_24dp
                )
            }
            item.isSelected -> {
                holder.indicator.visibility = View.VISIBLE
                holder.indicator.setImageResource(R.drawable.js_check)
            }
            else -> holder.indicator.visibility = View.INVISIBLE
        }
        holder.itemView.setOnClickListener {
            // The position is read at tap time, because rows above may have been inserted or
            // removed since binding.
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) onRowClick(index)
        }
    }

    private fun onRowClick(index: Int) {
        val item = rows[index]
        if (item.hasChildren()) {
            if (expanded.contains(item)) collapse(index) else expand(index)
        } else {
            item.isSelected = !item.isSelected
        }
        // The node itself stays at index, so this redraws its arrow or check; the listener hears
        // of the tap afterwards.
        notifyItemChanged(index)
        listener.onItemClick(item)
    }

    private fun expand(index: Int) {
        val item = rows[index]
        expanded.add(item)
        // Children go directly below the node; e.g. opening index 3 with two children puts them at
        // 4 and 5.
        rows.addAll(index + 1, item.children)
        notifyItemRangeInserted(index + 1, item.children.size)
    }

    /** Removes every open descendant, which all follow the node at a deeper level. */
    private fun collapse(index: Int) {
        val item = rows[index]
        expanded.remove(item)
        var count = 0
        // Stops at the first row that is not deeper than the node. With the node at level 0 and
        // the rows after it at levels 1, 2, 1, 0, three rows go and count is 3.
        while (index + 1 < rows.size && rows[index + 1].level > item.level) {
            expanded.remove(rows.removeAt(index + 1))
            count++
        }
        notifyItemRangeRemoved(index + 1, count)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.multi_level_text)
        val indicator: ImageView = view.findViewById(R.id.multi_level_indicator)
    }
}
