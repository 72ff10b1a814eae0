/*
 * Lists ExternalJobSearchHistory entries, showing each search text and date in an item_history
 * row, and passes a tapped entry to the optional listener. setList replaces the entries and
 * redraws the whole list. There is no selection state.
 */
package com.velvotia.serveturelibrary.jobsearch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJobSearchHistory

class HistoryAdapter(private val mListener: OnListItemInteractionListener?) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    private var itemList: MutableList<ExternalJobSearchHistory> = ArrayList()


    interface OnListItemInteractionListener {
        fun onHistoryClicked(item: ExternalJobSearchHistory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        // The holder keeps the bound entry, so the click handler reports the entry shown now
        // rather than one captured when the holder was created.
        holder.bind(itemList[position])
        with(holder.mView) {
            setOnClickListener {
                holder.item?.also { item ->
                    holder.bind(itemList[position])
                    mListener?.onHistoryClicked(item)
                }
            }
        }
    }

    override fun getItemCount(): Int = itemList.size

    inner class HistoryViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        var item: ExternalJobSearchHistory? = null

        fun bind(item: ExternalJobSearchHistory) = with (mView) {
            this@HistoryViewHolder.item = item
            findViewById<TextView>(R.id.tv_name).text = item.searchText
            // The date is shown as stored, with no formatting here.
            findViewById<TextView>(R.id.tv_date).text = item.date
        }
    }

    /**
     * Copies the entries in, so later changes to the caller's list need another setList call to
     * appear.
     */
    fun setList(itemList: List<ExternalJobSearchHistory>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }
}
