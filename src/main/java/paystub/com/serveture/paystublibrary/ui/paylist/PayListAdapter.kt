/*
 * Turns a list of paychecks into a RecyclerView list whose first rows follow a fixed layout: a
 * message row, a title, the first paycheck drawn as a chart header, a second title, then each
 * remaining paycheck as a compact row. setItems builds that layout in list. getItemViewType picks
 * a row type from the position alone, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder casts the item to the model that holder expects. Taps on paycheck rows are
 * passed out through OnItemClicked.
 */
package paystub.com.serveture.paystublibrary.ui.paylist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import paystub.com.serveture.paystublibrary.R
import paystub.com.serveture.paystublibrary.network.model.Item
import paystub.com.serveture.paystublibrary.network.model.PayCheck
import paystub.com.serveture.paystublibrary.network.model.TextItem
import paystub.com.serveture.paystublibrary.ui.widget.HeaderItemView
import paystub.com.serveture.paystublibrary.ui.widget.HeaderMessageItemView
import paystub.com.serveture.paystublibrary.ui.widget.PayCheckLessDetailView
import paystub.com.serveture.paystublibrary.ui.widget.TextItemView
import paystub.com.serveture.paystublibrary.util.AppName
import paystub.com.serveture.paystublibrary.util.DataManager

class PayListAdapter(val context: Context, val callback: OnItemClicked?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row type codes returned by getItemViewType and matched again in onCreateViewHolder.
     */
    private var TEXT = 0
    private val HEADER = 1
    private val NORMAL = 2
    private val MESSAGE = 3

    /**
     * Rows in display order; the casts in onBindViewHolder hold only while this list follows the
     * layout setItems builds.
     */
    val list = mutableListOf<Item>()

    /**
     * Example with paychecks [A, B, C]: the list becomes [A, B, C], then [message, A, B, C], then
     * [message, recent title, A, B, C], then [message, recent title, A, older title, B, C], which
     * is six rows. With one paycheck the insert at index 3 lands at the end, giving four rows;
     * empty input leaves zero rows.
     */
    fun setItems(list: List<PayCheck>) {
        this.list.clear()
        if (list.size > 0) {
            this.list.addAll(list)
            // Only the STAFFMARK app gets the top message text; other apps get an empty TextItem
            // so that position 0 is still a message row.
            if (DataManager.instance.currentApp == AppName.STAFFMARK) {
                this.list.add(0, TextItem(context.getString(R.string.top_message)))
            } else {
                this.list.add(0, TextItem(""))
            }
            this.list.add(1, TextItem(context.getString(R.string.recet_pay)))
            this.list.add(3, TextItem(context.getString(R.string.older_pay)))

        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TEXT) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_title_pay_check_list, parent, false)
            return TextItemView(view)
        }
        if (viewType == MESSAGE) {
            val view = LayoutInflater.from(context).inflate(R.layout.list_item_header_message, parent, false)
            return HeaderMessageItemView(view)
        }
        if (viewType == HEADER) {
            val view = LayoutInflater.from(context).inflate(R.layout.list_item_header, parent, false)
            return HeaderItemView(view)
        }
        if (viewType == NORMAL) {
            val view = LayoutInflater.from(context).inflate(R.layout.list_item_normal, parent, false)
            return PayCheckLessDetailView(view)
        }

        // A view type that matches none of the codes above falls back to the header layout.
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_header, parent, false)
        return HeaderItemView(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Uses only the position, matching the order setItems inserts: 0 is the message, 1 and 3 are
     * titles, and 2 is the first paycheck passed to setItems.
     */
    override fun getItemViewType(position: Int): Int {
        when (position) {
            0 -> {
                return MESSAGE
            }
            1 -> {
                return TEXT
            }
            2 -> {
                return HEADER
            }
            3 -> {
                return TEXT
            }
            else -> {
                return NORMAL
            }
        }

    }

    /**
     * Each holder casts the row to the model it draws; the chart header is bound with showDetail
     * false.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        if (holder is HeaderItemView) {
            holder.bind(item as PayCheck, callback, false)
        } else if (holder is TextItemView) {
            holder.bind(item as TextItem)
        } else if (holder is PayCheckLessDetailView) {
            holder.bind(item as PayCheck, callback)
        } else if (holder is HeaderMessageItemView) {
            holder.bind(item as TextItem)
        }
    }

    interface OnItemClicked {
        fun onClicked(item: Item)
    }
}
