/*
 * Callbacks a Bold pay check detail view implements: the check with its ListItem rows, a PDF file,
 * loading end and errors.
 */
package paystub.com.serveture.paystublibrary.ui.paydetails.bold

import java.io.File
import paystub.com.serveture.paystublibrary.domain.ListItem
import paystub.com.serveture.paystublibrary.network.model.bold.BoldPaycheck

interface IBoldPayDetailsInterface {
    fun showPayDetails(payCheck: BoldPaycheck, items: List<ListItem>)
    fun showPdf(outputFile: File)
    fun hideLoading()
    fun showError()
}
