/*
 * Loads paychecks and shows them on an attached screen, choosing the data source from the current
 * app held in the shared DataManager singleton. setData or getBoldAuthToken first write connection
 * settings into DataManager and have Server build a service, and only then is data fetched, so
 * that order must hold. Every request goes through executeCall, which works off the main thread
 * and delivers results on it. Responses become PayCheck objects or list items and go to screen
 * methods, while showPaychecksFromPrismResponse parses maps that were already fetched.
 */
package paystub.com.serveture.paystublibrary.ui.paylist

import android.util.Base64

import com.velvotia.serveturelibrary.util.LanguageManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.nio.charset.Charset

import org.joda.time.DateTime

import paystub.com.serveture.paystublibrary.R
import paystub.com.serveture.paystublibrary.domain.PayCheckListHeaderItem
import paystub.com.serveture.paystublibrary.domain.PayCheckListRowItem
import paystub.com.serveture.paystublibrary.domain.PayCheckListTitleItem
import paystub.com.serveture.paystublibrary.network.Server
import paystub.com.serveture.paystublibrary.network.model.Adjustment
import paystub.com.serveture.paystublibrary.network.model.AdjustmentResponse
import paystub.com.serveture.paystublibrary.network.model.DeductionResponse
import paystub.com.serveture.paystublibrary.network.model.PayCheck
import paystub.com.serveture.paystublibrary.network.model.Tax
import paystub.com.serveture.paystublibrary.network.model.TaxResponse
import paystub.com.serveture.paystublibrary.network.model.bold.BoldPaycheckResponse
import paystub.com.serveture.paystublibrary.util.AppName
import paystub.com.serveture.paystublibrary.util.DataManager

class PayListPresenter {
    /**
     * While this is null, executeCall skips both onSuccess and the screen error calls, so results
     * that arrive after the screen is gone are dropped.
     */
    var screen : IPayListInterface? = null
    /**
     * Passed as the week count to getSMPayAndHours and reset to the page size on every STAFFMARK
     * refresh.
     */
    private var numberOfWeeks = PAGE_SIZE_NUMBER_OF_WEEKS
    private var noDataNextPageTries = NO_DATA_NEXT_PAGE_TRIES

    fun attachScreen(screen: IPayListInterface) {
        this.screen = screen
    }

    /**
     * STAFFMARK resets both paging counters before fetching, and every other app fetches through
     * getPaychecks. Either way the Server service must already exist, which setData ensures by
     * calling this last.
     */
    fun refresh(){
        when(DataManager.getInstance().currentApp){
            AppName.STAFFMARK ->{
                numberOfWeeks = PAGE_SIZE_NUMBER_OF_WEEKS
                noDataNextPageTries = NO_DATA_NEXT_PAGE_TRIES
                getSMPayCheck()
            }
            else -> {
                getPayCheckList()
            }
        }
    }

    fun loadNextPage() {
    }

    /**
     * With no employee ID no request is made, and the screen is told to stop loading and show an
     * error. A non-empty result is passed on unchanged.
     */
    private fun getPayCheckList() {
        val employeeId = DataManager.getInstance().employeeId
        if(employeeId == null){
            screen?.hideLoading()
            screen?.showError()
            return
        }
        executeCall(Server.getInstance().getPaychecks(employeeId)){result ->
            if(!result.data.isNullOrEmpty()) {
                screen?.showPayCheckList(result.data!!)
            } else {
                screen?.showNoDataAvailable()
            }
        }
    }

    fun getBoldAuthToken(boldCreds: HashMap<String, String>) {
        val authHeaderMap = mutableMapOf(
            Pair<String, String?>("Content-Type","application/x-www-form-urlencoded"),
            Pair<String, String?>("Ocp-Apim-Subscription-Key",boldCreds["Ocp-Apim-Subscription-Key"]))

        // String templates turn an absent credential into the literal text "null" in these form
        // fields, while the header map above keeps a real null.
        val authFieldMap = mutableMapOf(
            Pair<String, String?>("client_id","${boldCreds["client_id"]}"),
            Pair<String, String?>("client_secret","${boldCreds["client_secret"]}"),
            Pair<String, String?>("grant_type","${boldCreds["grant_type"]}"),
            Pair<String, String?>("scope","${boldCreds["scope"]}"))

        // The service is first built against auth_url so that the token request goes there. The
        // callback then replaces the base URL and builds the service again before paychecks are
        // requested.
        DataManager.getInstance().baseURL = "${boldCreds["auth_url"]}/"
        DataManager.getInstance().tenant = boldCreds["tenant"]
        DataManager.getInstance().subccriptionKey = boldCreds["Ocp-Apim-Subscription-Key"]
        DataManager.getInstance().employeeId = boldCreds["ext_employee_id"]

        Server.getInstance().createBoldService()

        executeCall(Server.getInstance().getBoldAuthToken(authHeaderMap, authFieldMap)){boldAuth->

            DataManager.getInstance().authToken = boldAuth?.access_token

            if(boldCreds["base_url"]?.endsWith("/") == true)
                DataManager.getInstance().baseURL = boldCreds["base_url"]
            else
                DataManager.getInstance().baseURL = "${boldCreds["base_url"]}/"

            // Puts the access token into a query string on the SSO URL under the parameter named
            // by sso_param_name.
            DataManager.getInstance().baseURLForTax="${boldCreds["sso_base_url"]}?${boldCreds["sso_param_name"]}=${boldAuth?.access_token}"

            // Rebuilt here so the paycheck request uses the new base URL and the stored token.
            Server.getInstance().createBoldService()

            //Execute request for paychecks
            executeCall(Server.getInstance().getBoldPayAnyHours(DataManager.getInstance().employeeId.toString())) {
                // If results is empty, first() throws NoSuchElementException. RxJava's lambda
                // observer routes that to executeCall's error handler, which shows the specific
                // empty-list message.
                val boldPayAndHoursLists = (it as BoldPaycheckResponse).results
                var boldPayAndHoursList = arrayListOf<Any>()
                //Add Current Pay section title
                boldPayAndHoursList.add(PayCheckListTitleItem(title = "Current Pay"))

                //First paycheck is shown as current pay
                val currentPayCheck = boldPayAndHoursLists.first()
                boldPayAndHoursList.add(PayCheckListHeaderItem(currentPayCheck))

                //Add Pay History section title
                boldPayAndHoursList.add(PayCheckListTitleItem(title = "Pay History"))

                //Walk through rest of array for pay history
                boldPayAndHoursLists.minus(currentPayCheck).forEach{
                    boldPayAndHoursList.add(PayCheckListRowItem(it))
                }

                screen?.showBoldPaychecks(boldPayAndHoursList)
            }
        }
    }

    /**
     * The employee ID must parse as a Long. Null or non-numeric text ends in an error without any
     * request.
     */
    private fun getSMPayCheck() {
        val employeeId = DataManager.getInstance().employeeId
        val employeeID_Long = employeeId?.toLongOrNull()

        if(employeeID_Long == null){
            screen?.hideLoading()
            screen?.showError()
            return
        }

        executeCall(Server.getInstance().getSMPayAndHours(employeeID_Long, numberOfWeeks)) { smPayAndHoursList ->

            val payCheckList = smPayAndHoursList?.map {
                val checkNumber = it.checkNumber.toIntOrNull()
                val grossAmount = it.currentTotalGross
                val reimbursement = it.employerPaidBenefits?.sumByDouble { it.currentAmount }
                val netAmount = it.currentNetPay
                val taxes = it.taxes?.sumByDouble { it.currentAmount }
                val totalHours = it.earnings?.sumByDouble { it.currentHours }
                val checkDate = it.checkDate
                val checkDateDT = DateTime.parse(it.checkDate)

                val adjustmentList = it.employerPaidBenefits?.map {
                    Adjustment(name = it.description, value = it.currentAmount)
                }
                val adjustmentResponse = AdjustmentResponse(data = adjustmentList)

                val taxList = it.taxes?.map {
                    Tax(it.currentAmount, it.description)
                }
                val taxResponse = TaxResponse(data = taxList)

                val deductionResponse= DeductionResponse()

                PayCheck(checkNumber, grossAmount, reimbursement, netAmount, taxes, totalHours, checkDate, checkDateDT, adjustmentResponse, taxResponse, deductionResponse, null)
            }

            if(payCheckList.isNullOrEmpty()) {
                screen?.showNoDataAvailable()
            } else {
                // Shows at most SM_PAY_CHECK_COUNT entries: six paychecks give subList(0, 4), and
                // three give all three.
                screen?.showPayCheckList(payCheckList.subList(0, if(payCheckList.size < SM_PAY_CHECK_COUNT) payCheckList.size else SM_PAY_CHECK_COUNT))
            }
        }
    }

    /**
     * A null call does nothing, not even hideLoading. On success onSuccess runs before
     * hideLoading. On failure the generic error is shown first, and a NoSuchElementException also
     * shows a localized reason. The stack trace is printed even with no screen.
     */
    fun<T> executeCall(call: Observable<T>?, onSuccess: (T) -> Unit) {
        call?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ result ->
                screen?.let {
                    onSuccess(result)
                    it.hideLoading()
                }
            }, { error ->
                screen?.let {
                    it.hideLoading()
                    it.showError()
                    if (error is NoSuchElementException) {
                        // In case of a No Such Element Exception, we also show a specific error message.
                        val reason = LanguageManager.getInstance().getString(
                                R.string.bold_reason_technical_issue_empty_list)
                        it.showError(reason)
                    }
                }
                (error as java.lang.Throwable).printStackTrace()
            })
    }

    fun setData(employeeId: String?, token: String?, baseUrl: String?, accountSID : String?) {
        DataManager.getInstance().employeeId = employeeId

        when(DataManager.getInstance().currentApp) {
            AppName.STAFFMARK -> {
                DataManager.getInstance().baseURL = baseUrl
                DataManager.getInstance().authToken = token
                Server.getInstance().createSMService()
            }
            else -> {
                DataManager.getInstance().baseURL = "https://$baseUrl/"
                val auth = "$accountSID:$token"
                val bytes = auth.toByteArray(Charset.defaultCharset())
                val encoded = Base64.encodeToString(bytes, Base64.NO_WRAP)
                DataManager.getInstance().authToken = encoded
                Server.getInstance().createService()
            }
        }
        refresh()
    }

    /**
     * Every map must hold hours as Double, the period dates and check number as String, and the
     * pay and adjustments lists. The unchecked casts throw on a missing key or another type, and
     * that aborts the whole call.
     */
    fun showPaychecksFromPrismResponse(payAndHoursList: List<HashMap<String, Any>>) {
        val paycheques = arrayListOf<PayCheck>()
        payAndHoursList.forEach{
            val hours =  it["hours"] as Double
            val payPeriodStart = it["pay_period_start_date"] as String
            val payPeriowdEnd = it["pay_period_end_date"] as String
            val checkNumber = it["check_number"] as String

            // Read by position: index 0 is gross, 1 is net and 2 is reimbursement, so at least
            // three entries are needed.
            val payField = it["pay"] as ArrayList<LinkedHashMap<String, Any>>
            val gross = payField[0]["value"] as Double?
            val net = payField[1]["value"] as Double?
            val reimbursement = payField[2]["value"] as Double?

            var totalTax = 0.0

            // Index 0 holds the taxes and index 1 the deductions. Each value is stored as both
            // taxable and withheld amount and is added to totalTax, so taxes 10 and 5 with a
            // deduction of 20 give 35.
            val TaxField = it["adjustments"] as ArrayList<LinkedHashMap<String, Any>>
            val taxArray = TaxField[0]["value"] as List<LinkedHashMap<String, Any>>
            val taxList = arrayListOf<Tax>()
            val taxResponse = TaxResponse()

            taxArray.forEach{
                val name = it["name"] as String
                val value = it["value"] as Double
                totalTax += value
                val tax = Tax()
                tax.taxableAmount = value
                tax.taxAmountWithheld = value
                tax.taxJurisdiction = name
                taxList.add(tax)
            }

            taxResponse.data = taxList
            taxResponse.totalCount = taxList.size

            val deductionList = arrayListOf<Tax>()
            val deductionResponse = DeductionResponse()

            // Deductions are optional. Any exception here leaves deductionResponse without data,
            // but values added before the failure remain in totalTax.
            try {
                val deductionArray = TaxField[1]["value"] as List<LinkedHashMap<String, Any>>
                deductionArray.forEach{
                    val name = it["name"] as String
                    val value = it["value"] as Double
                    totalTax += value
                    val deduction = Tax()
                    deduction.taxableAmount = value
                    deduction.taxAmountWithheld = value
                    deduction.taxJurisdiction = name
                    deductionList.add(deduction)
                }

                deductionResponse.data = deductionList
                deductionResponse.totalCount = deductionList.size
            }catch (e: Exception){ }

            // toInt throws on a non-numeric check number. The period end date is used as the check
            // date, and the DateTime field is always the current time minus 14 days.
            val payCheck = PayCheck(
                checkNumber.toInt(),
                gross,
                reimbursement,
                net,
                totalTax,
                hours,
                payPeriowdEnd,
                DateTime().minusDays(14),
                null,
                taxResponse,
                deductionResponse,
                "")

            paycheques.add(payCheck)
        }

        // An empty input list shows the no-data state.
        if(paycheques.isNotEmpty())
            screen?.showPayCheckList(paycheques)
        else
            screen?.showNoDataAvailable()
    }

    companion object {
        /**
         * Initial and reset value of numberOfWeeks for STAFFMARK requests.
         */
        private const val PAGE_SIZE_NUMBER_OF_WEEKS = 8

        /**
         * Initial and reset value of noDataNextPageTries.
         */
        private const val NO_DATA_NEXT_PAGE_TRIES = 3

        /**
         * Maximum number of paychecks shown at once.
         */
        private const val SM_PAY_CHECK_COUNT = 4
    }
}
