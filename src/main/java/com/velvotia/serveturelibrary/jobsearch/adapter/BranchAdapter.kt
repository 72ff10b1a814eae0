/*
 * Shows RGSBranch entries in a RecyclerView, one item_branch row each with name, location and
 * distance, and reports row taps to an optional listener. setList replaces the whole backing list
 * and redraws every row.
 */
package com.velvotia.serveturelibrary.jobsearch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch

class BranchAdapter(
    private val mListener: OnListItemInteractionListener?) : RecyclerView.Adapter<BranchAdapter.BranchHolder>() {

    /**
     * Only setList changes this list; getItemCount and onBindViewHolder read it directly.
     */
    private val itemList: MutableList<RGSBranch> = ArrayList()

    interface OnListItemInteractionListener {
        fun onListItemInteractionListener(item: RGSBranch)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BranchHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_branch, parent, false)
        return BranchHolder(view)
    }

    override fun onBindViewHolder(holder: BranchHolder, position: Int) {
        holder.bind(itemList[position])

        // The click listener is set on each bind, after bind has stored the branch, so holder.item
        // is non-null when tapped. With a null mListener a tap does nothing.
        with(holder.mView) {
            setOnClickListener {
                mListener?.onListItemInteractionListener(holder.item!!)
            }
        }
    }

    override fun getItemCount(): Int = itemList.size

    inner class BranchHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        var item: RGSBranch? = null

        fun bind(item: RGSBranch) = with (mView) {
            this@BranchHolder.item = item

            findViewById<TextView>(R.id.tv_name).text = item.name
            // A null location leaves the location text empty.
            findViewById<TextView>(R.id.tv_location).text = item.location?.locationString
            // The distance is shown with one decimal and a " mi" suffix in the default locale,
            // e.g. 12.34 becomes "12.3 mi". The text is cleared when distance is null.
            findViewById<TextView>(R.id.tv_distance).text = item.distance?.let { distance ->
                "%.1f".format(distance) + " mi"
            }
        }
    }

    /**
     * Copies the entries in, so later changes to the caller's list are not shown until setList is
     * called again. An empty list clears the view.
     */
    fun setList(itemList: List<RGSBranch>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

}
