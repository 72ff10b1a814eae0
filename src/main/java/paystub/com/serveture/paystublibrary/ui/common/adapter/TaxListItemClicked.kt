/*
 * Callback for a tapped tax year row; it is handed that BoldTax.
 */
package paystub.com.serveture.paystublibrary.ui.common.adapter

import paystub.com.serveture.paystublibrary.network.model.bold.BoldTax

interface TaxListItemClicked {
    fun onBoldTaxClick(boldTax: BoldTax)
}
