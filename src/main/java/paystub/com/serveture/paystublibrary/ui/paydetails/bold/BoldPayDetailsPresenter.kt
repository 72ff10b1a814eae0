/*
 * Loads one paycheck's details or its PDF stub for the current employee and hands the results to
 * the attached screen. Both requests go through executeCall, which does the network work on an IO
 * thread and delivers the result on the main thread. The paycheck is turned into a flat list: a
 * title, a header, then rows for taxes, deductions, benefits, hours and banking, each with its own
 * sub-rows. The PDF arrives as Base64 text and is decoded and written to a new file before the
 * screen is asked to show it. attachScreen must be called first, or the results are dropped.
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
import java.text.DecimalFormat

import kotlin.math.abs

import paystub.com.serveture.paystublibrary.domain.BoldPayDetailRow
import paystub.com.serveture.paystublibrary.domain.ListItem
import paystub.com.serveture.paystublibrary.domain.PayCheckDetailRowItem
import paystub.com.serveture.paystublibrary.domain.PayCheckListHeaderItem
import paystub.com.serveture.paystublibrary.domain.PayCheckListTitleItem
import paystub.com.serveture.paystublibrary.network.Server
import paystub.com.serveture.paystublibrary.network.model.bold.BoldPaycheck
import paystub.com.serveture.paystublibrary.util.DataManager

class BoldPayDetailsPresenter {

    /**
     * Nullable so callbacks that arrive with no screen attached are skipped, not delivered.
     */
    var screen: IBoldPayDetailsInterface? = null

    fun attachScreen(screen: BoldPayDetailsActivity) {
        this.screen = screen
    }

    fun getBoldPaycheckDetails(guid: String) {
        // The employee id comes from the shared DataManager singleton; a null paycheck response
        // shows nothing and leaves the loading indicator to executeCall.
        executeCall(Server.getInstance().getBoldPaycheckDetails(DataManager.getInstance().employeeId.toString(), guid)) { boldPaycheck ->
            boldPaycheck?.let {
                this.screen?.showPayDetails(boldPaycheck,this.createPayDetailsItems(boldPaycheck))
            }
        }
    }

    private fun createPayDetailsItems(payCheck: BoldPaycheck): List<ListItem> {
        // Groups thousands and keeps two decimals, so 1234.5 becomes "1,234.50".
        val df = DecimalFormat("#,##0.00")
        var payDetailsGroups = ArrayList<ListItem>()

        // The order of these additions is the order the rows are displayed.
        payDetailsGroups.add(PayCheckListTitleItem("Current Pay"))

        payDetailsGroups.add(PayCheckListHeaderItem(payCheck,true))

        // A missing tax list gives a row with no sub-rows; a missing amount shows as "$0.00".
        val taxSubRows: List<BoldPayDetailRow.SubRow> = payCheck.talentPayCheckTax?.map { tax ->
            val name = tax?.taxName ?: ""
            val amount = "$" + df.format(tax.taxAmount ?: 0.0)
            val note = ""

            return@map BoldPayDetailRow.SubRow(name, note, amount)
        } ?: listOf<BoldPayDetailRow.SubRow>()
        // The total comes preformatted from the paycheck, unlike the benefit, hours and bank
        // totals, which are summed here.
        val taxRow = BoldPayDetailRow(BoldPayDetailRow.Type.TAXES, "TAXES", payCheck.totalTaxesFormatted, true, taxSubRows)
        payDetailsGroups.add(PayCheckDetailRowItem(taxRow))

        val deductionSubRows: List<BoldPayDetailRow.SubRow> = payCheck.talentPayCheckDeduction?.map { deduction ->
            val name = deduction?.deductionName ?: ""
            val amount = "$" + df.format(deduction.deductionAmount ?: 0.0)
            val note = ""

            return@map BoldPayDetailRow.SubRow(name, note, amount)
        } ?: listOf<BoldPayDetailRow.SubRow>()
        val deductionRow = BoldPayDetailRow(BoldPayDetailRow.Type.DEDUCTIONS, "EMPLOYEE DEDUCTIONS", payCheck.totalDeductionsFormatted, true, deductionSubRows)
        payDetailsGroups.add(PayCheckDetailRowItem(deductionRow))

        // Shown as a positive value without a grouping separator, so amounts of -10.0 and -5.25
        // sum to -15.25 and display as "$15.25".
        val benefitTotal = "$" + String.format("%.2f", abs(getTotalBenefit(payCheck)))
        val benefitSubRows: List<BoldPayDetailRow.SubRow> = payCheck.talentPayCheckBenefit?.map { benefit ->
            val name = benefit?.benefitName ?: ""
            val amount = "$" + df.format(benefit.benefitAmount ?: 0.0)
            val note = ""

            return@map BoldPayDetailRow.SubRow(name, note, amount)
        } ?: listOf<BoldPayDetailRow.SubRow>()
        val benefitRow = BoldPayDetailRow(BoldPayDetailRow.Type.BENEFITS, "EMPLOYER BENEFITS", benefitTotal, true, benefitSubRows)
        payDetailsGroups.add(PayCheckDetailRowItem(benefitRow))

        // Hours of 7.5 and 2.25 give "9.75 hours", while each sub-row shows three decimals, such
        // as "7.500 hours".
        val hourTotal = String.format("%.2f", getTotalHours(payCheck)) + " hours"
        val hourSubRows: List<BoldPayDetailRow.SubRow> = payCheck.talentPayCheckTransaction?.map { transaction ->
            val name = transaction.transactionType ?: ""
            val amount = "$" + df.format(transaction.pay ?: 0.0)
            val note = String.format("%.3f", transaction.hours) + " hours"

            // For hours the second SubRow argument is the pay and the third the hours text, the
            // reverse of the tax and deduction rows.
            return@map BoldPayDetailRow.SubRow(name, amount, note)
        } ?: listOf<BoldPayDetailRow.SubRow>()
        val hourRow = BoldPayDetailRow(BoldPayDetailRow.Type.HOURS, "HOURS", hourTotal, true, hourSubRows)
        payDetailsGroups.add(PayCheckDetailRowItem(hourRow))

        val bankingTotal = "$" + String.format("%.2f", abs(getTotalBank(payCheck)))
        val bankingSubRows: List<BoldPayDetailRow.SubRow> = payCheck.talentPayCheckBank?.map { bank ->
            val name = "####" + bank.last4AccountNumber
            val amount = bank.accountType ?: ""
            val note = "$" + df.format(bank.amount ?: 0.0)

            return@map BoldPayDetailRow.SubRow(name, amount, note)
        } ?: listOf<BoldPayDetailRow.SubRow>()
        val bankingRow = BoldPayDetailRow(BoldPayDetailRow.Type.BANKING, "BANKING", bankingTotal, true, bankingSubRows)
        payDetailsGroups.add(PayCheckDetailRowItem(bankingRow))

        return payDetailsGroups
    }

    private fun getTotalBenefit(payCheck: BoldPaycheck): Double {
        // Gives 0.0 for a missing list and counts missing amounts as 0.0; getTotalHours and
        // getTotalBank sum the same way.
        return payCheck.talentPayCheckBenefit?.map {
            benefit -> benefit.benefitAmount
        }?.sumByDouble { it ?: 0.0 } ?: 0.0
    }

    private fun getTotalHours(payCheck: BoldPaycheck): Double {
        return payCheck.talentPayCheckTransaction?.map {
            transaction -> transaction.hours
        }?.sumByDouble { it ?: 0.0 } ?: 0.0
    }

    private fun getTotalBank(payCheck: BoldPaycheck): Double {
        return payCheck.talentPayCheckBank?.map {
            bank -> bank.amount
        }?.sumByDouble { it ?: 0.0 } ?: 0.0
    }

    fun getPayStubPdf(guid: String, context: Context) {
        executeCall(Server.getInstance().getBoldPayStubPdf(DataManager.getInstance().employeeId.toString(), guid)) { payStub ->
            payStub?.let {
                // The response body is the PDF encoded as Base64 text.
                val byteArray = Base64.decode(payStub, Base64.DEFAULT)
                writeBytesAsPdf(byteArray, context)
            }
        }
    }

    fun writeBytesAsPdf(bytes: ByteArray, context: Context) {
        val outputDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

        // createTempFile adds a unique part to the name, so each call makes a new file; if
        // outputDir is null, the system temp directory is used.
        val f1 = File.createTempFile("paystub", ".pdf", outputDir)
        val fos = FileOutputStream(f1)
        // use closes the stream even if the write throws.
        fos.use { it.write(bytes) }

        // The PDF is only shown when external storage gave a directory.
        outputDir?.let {
            screen?.showPdf(f1)
        }
    }

    fun <T> executeCall(call: Observable<T>?, onSuccess: (T) -> Unit) {
        // A null call does nothing, so the loading indicator stays as it was.
        call?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                        response: T ->
                    screen?.let {
                        // The result is handled before the loading indicator is hidden.
                        onSuccess(response)
                        it.hideLoading()
                    }
            }, {
                // Errors hide the loading indicator and show the error only if a screen is
                // attached, but are always printed.
                t: Throwable ->
                screen?.let {
                    it.hideLoading()
                    it.showError()
                }
                (t as java.lang.Throwable).printStackTrace() })
    }
}
