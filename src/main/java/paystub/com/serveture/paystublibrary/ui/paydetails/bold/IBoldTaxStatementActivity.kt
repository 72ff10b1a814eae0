/*
 * Callbacks of the Bold tax statement view: loading shown or hidden, errors with or without a
 * message, statement rows as ListItem, and a PDF file.
 */
package paystub.com.serveture.paystublibrary.ui.paydetails.bold

import java.io.File
import paystub.com.serveture.paystublibrary.domain.ListItem

interface IBoldTaxStatementActivity {
    fun hideLoading()
    fun showLoading()
    fun showError()
    fun showError(error: String)
    fun showTaxStatements(result: List<ListItem>)
    fun showPdf(outputFile: File)
}
