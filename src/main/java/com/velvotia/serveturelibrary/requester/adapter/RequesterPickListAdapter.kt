/*
 * Feeds a RecyclerView with rows of provider details, showing only the items whose shouldShow()
 * holds at the moment of each call. Callers set the backing list with updateList. The filtered
 * list is rebuilt on every count, bind and update, so row positions follow the current filter. Row
 * taps and checkbox taps go to the optional listener, and a checkbox tap also flips the item's
 * selection and redraws just that row.
 */
package com.velvotia.serveturelibrary.requester.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.requester.ProviderDetailsListItem
import com.velvotia.serveturelibrary.util.loadUrl
import de.hdodenhof.circleimageview.CircleImageView
import me.zhanghai.android.materialratingbar.MaterialRatingBar

class RequesterPickListAdapter(private val listener: OnRequesterPickListItemListener?) :
    RecyclerView.Adapter<RequesterPickListAdapter.RequesterPickListViewHolder>() {

    /**
     * Full list as given by updateList, with null meaning no rows. The filtered view below builds
     * a fresh list on each read, so positions always reflect shouldShow() at call time.
     */
    private var itemList: ArrayList<ProviderDetailsListItem>? = null
    // Only the items that should currently be shown
    private val _itemList: ArrayList<ProviderDetailsListItem>?
        get() = itemList?.filter { it.shouldShow() } as? ArrayList

    /**
     * Receives row taps and checkbox taps, and both pass the bound item, which may be null.
     */
    interface OnRequesterPickListItemListener {
        fun onRequesterPickListItemClicked(item: ProviderDetailsListItem?)
        fun onRequesterPickListItemSelectClicked(item: ProviderDetailsListItem?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequesterPickListViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_requester_pick_list, parent, false)
        return RequesterPickListViewHolder(view)
    }

    /**
     * Counts only filtered items: for example, five items with two not shown gives 3.
     */
    override fun getItemCount(): Int = _itemList?.size ?: 0

    override fun onBindViewHolder(holder: RequesterPickListViewHolder, position: Int) {
        holder.bind(_itemList?.get(position))
        // Reads holder.item when tapped instead of capturing it, so a recycled holder reports the
        // item it currently shows.
        holder.itemView.setOnClickListener {
            listener?.onRequesterPickListItemClicked(holder.item)
        }
    }

    fun updateList(itemList: ArrayList<ProviderDetailsListItem>?) {
        this.itemList = itemList
        // Redraws every row because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    fun updateItem(item: ProviderDetailsListItem?) {
        _itemList?.let {
            // Finds the position by equality within the filtered list, matching the positions
            // onBindViewHolder uses.
            notifyItemChanged(it.indexOf(item))
        }
    }

    inner class RequesterPickListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var item: ProviderDetailsListItem? = null
        /**
         * Returns null and leaves the views as they were when item is null, and returns Unit
         * otherwise.
         */
        fun bind(item: ProviderDetailsListItem?): Unit? {
            this.item = item
            item ?: return null
            itemView.findViewById<TextView>(R.id.tv_name)?.text = item.name
            itemView.findViewById<TextView>(R.id.tv_city)?.text = item.city
            if (item.isSelected) {
                itemView.findViewById<ImageView>(R.id.iv_checkbox)
                    .setImageResource(R.drawable.circle_selected)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_checkbox)
                    .setImageResource(R.drawable.circle_add)
            }
            itemView.findViewById<CircleImageView>(R.id.iv_profile)?.loadUrl(item.profileUrl,
                R.drawable.profile_img_placeholder)
            // Flips the selection, marks the item visible, tells the listener, then rebinds this
            // row so the checkbox icon matches the new state.
            itemView.findViewById<ImageView>(R.id.iv_checkbox)?.setOnClickListener {
                item.isSelected = !item.isSelected
                item.isVisible = true
                listener?.onRequesterPickListItemSelectClicked(item)
                updateItem(item)
            }

            itemView.findViewById<MaterialRatingBar>(R.id.rb_rating)?.rating =
                item.rating.toFloat()
            return Unit
        }
    }
}
