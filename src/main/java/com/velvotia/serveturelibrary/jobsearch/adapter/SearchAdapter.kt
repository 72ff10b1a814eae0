/*
 * Feeds a RecyclerView with job search results, one row per BaseJobSearchItem plus an optional
 * footer row at the end. setList replaces the backing list and setFooterItem toggles the footer,
 * and both force a full rebind. getItemCount and getItemViewType read the same footer flag, so
 * when the footer is shown it sits at index itemList.size. Tapping a job row passes that row's
 * item to the listener, and tapping the footer calls startApplyProcess.
 */
package com.velvotia.serveturelibrary.jobsearch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.model.response.ConfigInfo
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.ViewUtil

import kotlinx.android.synthetic.main.item_search.view.*

class SearchAdapter(private val mListener: OnListItemInteractionListener?, private var isFooterVisible: Boolean?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // These are the view type ids. onCreateViewHolder throws for any other value, so
    // getItemViewType must return only one of these two.
    private var TYPE_FOOTER = 0
    private val TYPE_ITEM = 1

    // The adapter owns this list. setList copies entries into it instead of keeping the caller's
    // list, so later changes to the caller's list are not seen.
    private var itemList: MutableList<BaseJobSearchItem> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflate the layout according to the view type
        if (viewType == TYPE_FOOTER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_footer_search, parent, false)
            return SearchFooterViewHolder(view)
        } else if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false)
            return SearchHolder(view)
        } else {
            throw RuntimeException("there is no type that matches the type $viewType + make sure your using types correctly")
        }
    }

    // Dispatches on the holder's class, not the view type. The click listener is set on every bind
    // because holders are recycled, and a null listener makes taps do nothing.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is SearchFooterViewHolder -> {
                holder.bind()
                holder.mView.setOnClickListener {
                    mListener?.apply {
                        startApplyProcess()
                    }
                }
            }

            is SearchHolder -> {

                holder.bind(itemList[position])
                holder.mView.setOnClickListener {
                    mListener?.apply {
                        // bind has just set item, so the non-null assertion holds for any bound
                        // row.
                        onListItemInteractionListener(holder.item!!)
                    }
                }
            }

            else -> {

            }
        }


    }

    // A null footer flag counts as false. For example, 3 items with the footer on gives a count of
    // 4, and the last position is the footer.
    override fun getItemCount(): Int {
        return isFooterVisible?.let {
            if (it) itemList.size + 1 else itemList.size
        } ?: itemList.size

    }

    // Position itemList.size exists only when the footer is shown, so only then does it map to the
    // footer type.
    override fun getItemViewType(position: Int): Int {
        return isFooterVisible?.let {
            if (it) {
                if (position == itemList.size)
                    TYPE_FOOTER
                else TYPE_ITEM
            } else TYPE_ITEM
        } ?: TYPE_ITEM
    }

    inner class SearchHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        var item: BaseJobSearchItem? = null
        fun bind(item: BaseJobSearchItem) {
            with(itemView) {
                this@SearchHolder.item = item
                tv_name.text = item.jobTitle

                // Empty parts are dropped before joining, and joinToString uses ", " as the
                // separator. Municipality "Austin" with region "TX" gives "Austin, TX", or just
                // "TX" when isSuperHideAddress is true. If both parts are missing, the result is
                // "".
                val addressStr: String = when {
                    DataManager.configInfo.isSuperHideAddress() -> listOf(
                        item.region
                    ).filter { it.isNullOrEmpty().not() }.joinToString()
                    else -> listOf(
                        item.municipality,
                        item.region
                    ).filter { it.isNullOrEmpty().not() }.joinToString()

                }

                // Text is set in both branches, which clears any address left over from a recycled
                // row.
                if (addressStr.isNotEmpty()) {
                    tv_location.text = addressStr
                } else {
                    tv_location.text = ""
                }


                // startDate is converted with toLong, so a non-numeric string throws
                // NumberFormatException.
                item.startDate?.let { date ->
                    tv_date.text = ViewUtil.getDate(date.toLong(), "MMM dd, yyyy")
                    tv_time.text = ViewUtil.getDate(date.toLong(), "hh:mm")
                } ?: run {
                    tv_date.text = ""
                    tv_time.text = ""
                    tv_date.visibility = View.GONE
                    tv_time.visibility = View.GONE
                }

                // These config checks set the final visibility whether or not startDate was
                // present.
                tv_date.setVisibility(if (ConfigInfo.shouldShowDate()) View.VISIBLE else View.GONE)

                tv_time.setVisibility(if (ConfigInfo.shouldShowTime()) View.VISIBLE else View.GONE)

                // A distance of 0 shows "-" instead of "0 mi"; a distance of 12 shows "12 mi".
                if (!(item.distance == 0)) {
                    tv_distance.text = item.distance.toString() + " mi"
                } else {
                    tv_distance.text = "-"
                }
            }


        }
    }

    inner class SearchFooterViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        var item: BaseJobSearchItem? = null

        fun bind() {
            with(itemView) {
                this@SearchFooterViewHolder.item = item
            }
        }
    }

    // Clears and refills the list in place, then rebinds every row.
    fun setList(itemList: List<BaseJobSearchItem>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

    // Updates the flag that getItemCount and getItemViewType read, then rebinds so the footer row
    // appears or disappears.
    fun setFooterItem(isFooterNeeded: Boolean) {
        isFooterVisible = isFooterNeeded
        notifyDataSetChanged()
    }

    // Callbacks for taps. onListItemInteractionListener receives the tapped job, and
    // startApplyProcess fires from the footer.
    interface OnListItemInteractionListener {

        fun onListItemInteractionListener(item: BaseJobSearchItem)

        fun startApplyProcess()

    }
}
