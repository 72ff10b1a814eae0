/*
 * Renders one mixed list of ListItem rows through a ListAdapter and uses each layout resource id
 * itself as the view type, so onCreateViewHolder inflates it directly. Title items fill one
 * TextView, and pay check header and row items share one layout. Detail and tax statement items
 * rebuild a card's LinearLayout with one inflated row per line. Pay check taps go to
 * onPayCheckClick and tax year taps go to listener; when either is null, the tap does nothing.
 */
package paystub.com.serveture.paystublibrary.ui.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import paystub.com.serveture.paystublibrary.R
import paystub.com.serveture.paystublibrary.domain.ListItem
import paystub.com.serveture.paystublibrary.domain.PayCheckDetailRowItem
import paystub.com.serveture.paystublibrary.domain.PayCheckListHeaderItem
import paystub.com.serveture.paystublibrary.domain.PayCheckListRowItem
import paystub.com.serveture.paystublibrary.domain.PayCheckListTitleItem
import paystub.com.serveture.paystublibrary.domain.TaxStatementRowItem
import paystub.com.serveture.paystublibrary.network.model.bold.BoldPaycheck

/**
 * Shows the Bold rows: section titles, pay checks (tapped through onPayCheckClick), pay check
 * detail sections and tax statement groups, whose years are tapped through the listener.
 */
class BoldTaxStatementsAdapter(val listener: TaxListItemClicked?, val onPayCheckClick: ((BoldPaycheck) -> Unit)? = null) :
    ListAdapter<ListItem, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<ListItem>() {
        /**
         * Both callbacks use equals. An edited item therefore counts as a different row, and
         * DiffUtil handles it as a removal plus an insertion rather than a content change.
         */
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem == newItem
        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem == newItem
    }) {

    // Any item type not matched here, including PayCheckDetailRowItem and TaxStatementRowItem,
    // gets the card layout. A type that onBindViewHolder also does not match stays unbound.
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is PayCheckListTitleItem -> R.layout.item_title_pay_check_list
        is PayCheckListHeaderItem, is PayCheckListRowItem -> R.layout.list_item_normal
        else -> R.layout.layout_list_card_view
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = getItem(position)) {
            is PayCheckListTitleItem -> view.findViewById<TextView>(R.id.tv_title).text = item.title
            is PayCheckListHeaderItem -> bindPayCheck(view, item.payCheck)
            is PayCheckListRowItem -> bindPayCheck(view, item.payCheck)
            is PayCheckDetailRowItem -> {
                val container = view.findViewById<LinearLayout>(R.id.container)
                // Cards are recycled, so the rows of the previous item are cleared first. For
                // example, a detail row with two subRows shows three rows: the title with its
                // total, then both sub-rows.
                container.removeAllViews()
                addRow(container, item.row.title, "", item.row.total)
                item.row.subRows.forEach { addRow(container, it.name, it.note, it.amount) }
            }
            is TaxStatementRowItem -> {
                val container = view.findViewById<LinearLayout>(R.id.container)
                container.removeAllViews()
                // The group's title row has no value. Each tax year then gets a row reading PDF,
                // and tapping it passes that BoldTax to the listener.
                addRow(container, item.title, "", "")
                item.taxes.forEach { tax ->
                    addRow(container, tax.taxYear.toString(), "", "PDF").setOnClickListener { listener?.onBoldTaxClick(tax) }
                }
            }
        }
    }

    private fun bindPayCheck(view: View, payCheck: BoldPaycheck) {
        view.findViewById<TextView>(R.id.date).text = payCheck.dateFormatted
        view.findViewById<TextView>(R.id.tv_gross_value).text = payCheck.grossAmountFormatted
        view.findViewById<TextView>(R.id.tv_take_home_value).text = payCheck.netAmountFormatted
        // Set on every bind, so a recycled row reports the pay check it now shows.
        view.setOnClickListener { onPayCheckClick?.invoke(payCheck) }
    }

    // Inflates against the container without attaching, so the row gets fitting layout params. It
    // then adds the row and returns it so callers can add a click listener.
    private fun addRow(container: LinearLayout, title: String, note: String, value: String): View {
        val row = LayoutInflater.from(container.context).inflate(R.layout.list_item_bold_row, container, false)
        row.findViewById<TextView>(R.id.title).text = title
        row.findViewById<TextView>(R.id.note).text = note
        row.findViewById<TextView>(R.id.tvValue).text = value
        container.addView(row)
        return row
    }
}
