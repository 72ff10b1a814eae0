/*
 * Turns one PayCheck into a list of rows: a message row, a title, the paycheck header, then a card
 * each for taxes, deductions and adjustments when present. The view type comes only from the
 * position, so setItem must add items in the order getItemViewType expects. onCreateViewHolder
 * picks a layout and holder for the type, and onBindViewHolder dispatches on the holder class and
 * casts the item to match. Each card is built by summing its entries into a header row and then
 * adding one row per entry.
 */
package paystub.com.serveture.paystublibrary.ui.paydetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import paystub.com.serveture.paystublibrary.R
import paystub.com.serveture.paystublibrary.network.model.AdjustmentResponse
import paystub.com.serveture.paystublibrary.network.model.DeductionResponse
import paystub.com.serveture.paystublibrary.network.model.Item
import paystub.com.serveture.paystublibrary.network.model.PayCheck
import paystub.com.serveture.paystublibrary.network.model.TaxResponse
import paystub.com.serveture.paystublibrary.network.model.TextItem
import paystub.com.serveture.paystublibrary.ui.widget.HeaderItemView
import paystub.com.serveture.paystublibrary.ui.widget.HeaderMessageItemView
import paystub.com.serveture.paystublibrary.ui.widget.ListRowHeaderView
import paystub.com.serveture.paystublibrary.ui.widget.ListRowView
import paystub.com.serveture.paystublibrary.ui.widget.TextItemView

class PayDetailsAdapter(val context: Context, val callback: OnItemClicked) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private val HEADER = 1
    private val NORMAL = 2
    private val MESSAGE = 3
    private var TEXT = 0
    /**
     * Rebuilt from scratch by setItem; its order decides each row's type.
     */
    val list = mutableListOf<Item>()

    interface OnItemClicked {
        fun onClicked(item:Item)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == TEXT){
            val view = LayoutInflater.from(context).inflate(R.layout.item_title_pay_check_list, parent, false)
            return TextItemView(view)
        }else if (viewType == MESSAGE){
            val view = LayoutInflater.from(context).inflate(R.layout.list_item_header_message, parent, false)
            return HeaderMessageItemView(view)
        }else if (viewType == HEADER){
            val view = LayoutInflater.from(context).inflate(R.layout.list_item_header, parent, false)
            return HeaderItemView(view)
        }else if (viewType == NORMAL) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_list_card_view, parent, false)
            return ListItemView(view)
        }
        // Fallback for a type outside the four; getItemViewType returns only those, so this is not
        // reached.
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_header, parent, false)
        return HeaderItemView(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * These casts hold only because setItem puts TextItems at positions 0 and 1 and the PayCheck
     * at position 2.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        if(holder is HeaderItemView){
            holder.bind(item as PayCheck, true)
        }else if(holder is TextItemView){
            holder.bind(item as TextItem)
        }else if(holder is ListItemView){
            holder.bind(item)
        }else if(holder is HeaderMessageItemView){
            holder.bind(item as TextItem)
        }
    }

    class ListItemView(view: View) : RecyclerView.ViewHolder(view){
        fun bind(item: Item){
            // Each section takes two passes: the first sums the amounts for the header row, the
            // second adds one row per entry. For tax amounts 120.5 and 30.0 the card shows a Taxes
            // header of 150.5, then two rows. A null list gives a header of 0.0 and no rows, and a
            // null amount makes the !! throw.
            var total = 0.0
            if(item is TaxResponse){
                val list = item.data
                // Holders are recycled, so rows from the previously bound section are removed
                // first.
                itemView.findViewById<LinearLayout>(R.id.container).removeAllViews()
                list?.forEach {
                    total += it.taxAmountWithheld!!
                }
                var ii = ListRowHeaderView(itemView.context)
                ii.setData("Taxes", total)
                itemView.findViewById<LinearLayout>(R.id.container).addView(ii)
                list?.forEach {
                    var item = ListRowView(itemView.context)
                    item.setData(it.taxJurisdiction!!, it.taxAmountWithheld!!)
                    itemView.findViewById<LinearLayout>(R.id.container).addView(item)
                }
            }else if(item is DeductionResponse){
                val list = item.data
                itemView.findViewById<LinearLayout>(R.id.container).removeAllViews()
                list?.forEach {
                    total += it.taxAmountWithheld!!
                }
                var ii = ListRowHeaderView(itemView.context)
                ii.setData("Deductions", total)
                itemView.findViewById<LinearLayout>(R.id.container).addView(ii)
                list?.forEach {
                    var item = ListRowView(itemView.context)
                    item.setData(it.taxJurisdiction!!, it.taxAmountWithheld!!)
                    itemView.findViewById<LinearLayout>(R.id.container).addView(item)
                }
            }else if(item is AdjustmentResponse){
                val list = item.data
                itemView.findViewById<LinearLayout>(R.id.container).removeAllViews()
                list?.forEach {
                    total += it.adjustmentAmountWithheld!!
                }
                var ii = ListRowHeaderView(itemView.context)
                ii.setData("Other", total)
                itemView.findViewById<LinearLayout>(R.id.container).addView(ii)
                list?.forEach {
                    var item = ListRowView(itemView.context)
                    item.setData(it.adjustment!!, it.adjustmentAmountWithheld!!)
                    itemView.findViewById<LinearLayout>(R.id.container).addView(item)
                }
            }

        }
    }

    // Rows 0-2 have fixed layouts (message, title, pay check header); the rest are card lists
    override fun getItemViewType(position: Int): Int {
        if(position == 0){
            return MESSAGE
        }
        if(position == 1){
            return TEXT
        }
        return if(position == 2){
            HEADER
        }else {
            NORMAL
        }
    }

    /**
     * Each call replaces all rows and redraws the whole list. Taxes and adjustments are added
     * whenever they are non-null, but deductions need a totalCount above zero, with null counted
     * as 0. A paycheck with taxes, deductions of count 0 and no adjustments yields four rows.
     */
    fun setItem(payCheck: PayCheck) {
        list.clear()
        // Blank placeholder that fills position 0, which always gets the MESSAGE layout.
        list.add((TextItem("")))
        list.add(TextItem(context.getString(R.string.recet_pay)))
        list.add(payCheck)
        payCheck.taxes?.let {
            list.add(it)
        }
        payCheck.deductions?.let {
            if((it.totalCount ?: 0) > 0) list.add(it)
        }
        payCheck.adjustments?.let {
            list.add(it)
        }
        notifyDataSetChanged()
    }


}
