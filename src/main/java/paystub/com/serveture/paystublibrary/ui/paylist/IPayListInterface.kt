/*
 * Callbacks of the pay list view: pay checks, Bold pay checks as untyped items, an empty state,
 * errors and loading end.
 */
package paystub.com.serveture.paystublibrary.ui.paylist

import paystub.com.serveture.paystublibrary.network.model.PayCheck

interface IPayListInterface {
    fun hideLoading()
    fun showError()
    fun showError(reason: String)
    fun showPayCheckList(list: List<PayCheck>)
    fun showNoDataAvailable()
    fun showBoldPaychecks(list: List<Any>)
}
