/*
 * Fetches five kinds of tax statement for the current employee in parallel and groups the
 * non-empty ones into labelled rows for the attached screen. It also downloads a single statement
 * as Base64 text, decodes it into a temporary PDF file and asks the screen to open it. The PDF
 * methods all go through executeCall, which handles threading, the loading indicator and errors.
 * attachScreen must be called first, because every result and error is delivered through the
 * nullable screen and is skipped while it is null.
 */
package paystub.com.serveture.paystublibrary.ui.paydetails.bold

import android.content.Context
import android.os.Environment
import android.util.Base64
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import paystub.com.serveture.paystublibrary.domain.ListItem
import paystub.com.serveture.paystublibrary.domain.TaxStatementRowItem
import paystub.com.serveture.paystublibrary.network.Server
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTax
import paystub.com.serveture.paystublibrary.util.DataManager

class BoldTaxStatementPresenter {

    /**
     * When this is null, every callback is skipped. For PDF calls that also means onSuccess never
     * runs, so no file is written.
     */
    var screen: IBoldTaxStatementActivity?=null
    fun attachScreen(screen: BoldTaxStatementActivity) {this.screen=screen}

    fun getTaxStatements() {
        val requests = mutableListOf<Observable<out List<BoldTax>>>()
        requests.add(Server.getInstance().getBoldPayAnyHours1095C(DataManager.getInstance().employeeId.toString()))
        requests.add(Server.getInstance().getBoldPayAnyHours1099(DataManager.getInstance().employeeId.toString()))
        requests.add(Server.getInstance().getBoldPayAnyHoursT4A(DataManager.getInstance().employeeId.toString()))
        requests.add(Server.getInstance().getBoldPayAnyHoursT4s(DataManager.getInstance().employeeId.toString()))
        requests.add(Server.getInstance().getBoldPayAnyHoursW2(DataManager.getInstance().employeeId.toString()))
        // zip emits only after all five requests have emitted, as one array in the order they were
        // added. Index 0 is 1095-C and index 4 is W2. If any single request fails, the error
        // handler runs and no rows are shown.
        Observable.zip(requests) { it }
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                val list = arrayListOf<ListItem>()
                // These casts depend on the add order above and on each response actually being an
                // ArrayList.
                val zip_1095c = it[0] as ArrayList<BoldTax>
                val zip_1099 = it[1] as ArrayList<BoldTax>
                val zip_t4a = it[2] as ArrayList<BoldTax>
                val zip_t4 = it[3] as ArrayList<BoldTax>
                val zip_w2 = it[4] as ArrayList<BoldTax>
                // Empty categories are left out, so the rows keep this fixed order. For example,
                // if only the 1099 and W2 lists have entries, the screen gets two rows: 1099, then
                // W2.
                if (zip_1095c.isNotEmpty()) list.add(TaxStatementRowItem("1095-C",zip_1095c))
                if (zip_1099.isNotEmpty()) list.add(TaxStatementRowItem("1099",zip_1099))
                if (zip_t4a.isNotEmpty()) list.add(TaxStatementRowItem("T4A",zip_t4a))
                if (zip_t4.isNotEmpty()) list.add(TaxStatementRowItem("T4",zip_t4))
                if (zip_w2.isNotEmpty()) list.add(TaxStatementRowItem("W2",zip_w2))
                screen?.showTaxStatements(list)
            },{
                screen?.showError()
            })
    }

    fun getBoldPayStubPdfW2s(guid: String, context: Context) {
        screen?.showLoading()
        executeCall(Server.getInstance().getBoldPayStubPdfW2s(DataManager.getInstance().employeeId.toString(),guid)) {
            val bytes = if (it != null) Base64.decode(it, Base64.DEFAULT) else null
            if (bytes != null) writeBytesAsPdf(bytes,context)
        }
    }

    /**
     * The T4 and T4A downloads also need a yearId; the other three need only the guid.
     */
    fun getBoldPayStubPdfT4s(guid: String, yearId: Int, context: Context) {
        screen?.showLoading()
        executeCall(Server.getInstance().getBoldPayStubPdfT4s(DataManager.getInstance().employeeId.toString(),guid,yearId)) {
            val bytes = if (it != null) Base64.decode(it, Base64.DEFAULT) else null
            if (bytes != null) writeBytesAsPdf(bytes,context)
        }
    }

    fun getBoldPayStubPdfT4As(guid: String, yearId: Int, context: Context) {
        screen?.showLoading()
        executeCall(Server.getInstance().getBoldPayStubPdfT4As(DataManager.getInstance().employeeId.toString(),guid,yearId)) {
            val bytes = if (it != null) Base64.decode(it, Base64.DEFAULT) else null
            if (bytes != null) writeBytesAsPdf(bytes,context)
        }
    }

    fun getBoldPayStubPdf1099(guid: String, context: Context) {
        screen?.showLoading()
        executeCall(Server.getInstance().getBoldPayStubPdf1099(DataManager.getInstance().employeeId.toString(),guid)) {
            val bytes = if (it != null) Base64.decode(it, Base64.DEFAULT) else null
            if (bytes != null) writeBytesAsPdf(bytes,context)
        }
    }

    fun getBoldPayStubPdf1095c(guid: String,context: Context) {
        screen?.showLoading()
        executeCall(Server.getInstance().getBoldPayStubPdf1095c(DataManager.getInstance().employeeId.toString(),guid)) {
            val bytes = if (it != null) Base64.decode(it, Base64.DEFAULT) else null
            if (bytes != null) writeBytesAsPdf(bytes,context)
        }
    }

    /**
     * Runs on the main thread inside executeCall's success block, so the file write happens there
     * too.
     */
    fun writeBytesAsPdf(bytes: ByteArray,context: Context) {
        val file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // createTempFile inserts a generated part between prefix and suffix, so repeated downloads
        // get distinct files. If the directory is null, Java uses the default temp directory.
        val temFile = File.createTempFile("paystub", ".pdf",file)
        val stream = FileOutputStream(temFile)
        stream.write(bytes)
        stream.close()
        // The file is written in either case, but showPdf is called only when the external
        // downloads directory was available.
        if (file != null) {
            screen?.showPdf(temFile)
        }
    }

    /**
     * Subscribes on the IO scheduler and delivers on the main thread. A null call does nothing,
     * and the loading indicator stays as it was.
     */
    fun <T : Any>executeCall(call: Observable<T>?, onSuccess: (T) -> Unit){
        call?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // onSuccess runs before hideLoading, so the indicator stays visible while the PDF
                // is decoded and written.
                screen?.apply {
                    onSuccess(it)
                    hideLoading()
                }
            },{
                // The indicator is hidden first, then the error is shown; the stack trace is
                // printed even when no screen is attached.
                screen?.apply {
                    hideLoading()
                    showError()
                }
                (it as java.lang.Throwable).printStackTrace()
            })
    }
}
