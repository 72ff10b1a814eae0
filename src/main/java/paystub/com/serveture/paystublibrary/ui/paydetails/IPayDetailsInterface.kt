/*
 * The screen calls a pay details presenter makes: show data, loading, error or the empty state.
 */
package paystub.com.serveture.paystublibrary.ui.paydetails

import paystub.com.serveture.paystublibrary.network.model.PayCheck

interface IPayDetailsInterface {
    fun showPayDetails(payCheck: PayCheck)
    fun showLoading()
    fun showError()
    fun showNoDataAvailable()
    fun hideLoading()
}
