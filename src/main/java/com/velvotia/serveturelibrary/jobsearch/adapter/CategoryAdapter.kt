/*
 * Shows BHCategory entries as single-choice rows: the selected one gets a check mark and claret
 * text, and the others get gray text. setList replaces the backing list. A tap clears any other
 * selected category, toggles the tapped one, redraws all rows and then tells the optional listener
 * which category was tapped. Selection is kept only in each category's selected flag, so the flags
 * change on the same objects the caller passed to setList.
 */
package com.velvotia.serveturelibrary.jobsearch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory

class CategoryAdapter(
    private val mListener: OnListItemInteractionListener?) : RecyclerView.Adapter<CategoryAdapter.CategoryHolder>() {

    /**
     * Public and mutable, so outside code can read the selection. A null entry throws in
     * onBindViewHolder, which passes each entry to bind with !!.
     */
    var itemList: MutableList<BHCategory?> = ArrayList()

    interface OnListItemInteractionListener {
        fun onCategoryClicked(item: BHCategory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_country, parent, false)
        return CategoryHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        holder.bind(itemList[position]!!)
        with(holder.mView) {
            setOnClickListener {
                holder.item?.also { item ->
                    // Only one category stays selected; the clicked one is toggled
                    itemList.filter {
                        it!!.selected && it != item
                    }.forEach { itemList[itemList.indexOf(it)]?.selected = false }
                    // Toggling means a second tap on the selected category leaves none selected.
                    // For example, with A selected, a tap on A is skipped by the filter and then A
                    // flips to false.
                    itemList[position]?.apply { selected = !selected }
                    // Redraws every row so the check mark also leaves the row that was unselected
                    // above.
                    notifyDataSetChanged()
                    holder.bind(itemList[position]!!)
                    // The listener runs after the flags change, so it sees the new state, and it
                    // gets the category even when the tap deselected it.
                    mListener?.onCategoryClicked(item)
                }
            }
        }
    }

    override fun getItemCount(): Int = itemList.size

    inner class CategoryHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        var item: BHCategory? = null

        /**
         * Both visibility and text color are set in each branch, because a recycled row may still
         * show the previous entry's state.
         */
        fun bind(item: BHCategory) = with (mView) {
            this@CategoryHolder.item = item
            findViewById<TextView>(R.id.tv_name).text = item.name
            if(item.selected) {
                findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(context, R.color.claret))
            } else {
                findViewById<ImageView>(R.id.iv_check).visibility = View.GONE
                findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(context, R.color.hss_gray))
            }
        }
    }

    fun setList(itemList: List<BHCategory>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

}
