package paystub.com.serveture.paystublibrary.domain

import paystub.com.serveture.paystublibrary.network.model.bold.BoldPaycheck
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTax

/**
 * A row of the Bold lists (pay checks, pay check detail, tax statements).
 */
interface ListItem

data class PayCheckListTitleItem(val title: String) : ListItem

/**
 * The chart card of a pay check; showDetail is set on the detail screen.
 */
data class PayCheckListHeaderItem(val payCheck: BoldPaycheck, val showDetail: Boolean = false) : ListItem

data class PayCheckListRowItem(val payCheck: BoldPaycheck) : ListItem

data class PayCheckDetailRowItem(val row: BoldPayDetailRow) : ListItem

data class TaxStatementRowItem(val title: String, val taxes: List<BoldTax>) : ListItem

/**
 * One section of a Bold pay check detail: a titled total with its lines.
 */
data class BoldPayDetailRow(val type: Type, val title: String, val total: String, val expanded: Boolean, val subRows: List<SubRow>) {

    data class SubRow(val name: String, val note: String, val amount: String)

    enum class Type { TAXES, DEDUCTIONS, BENEFITS, HOURS, BANKING }
}
