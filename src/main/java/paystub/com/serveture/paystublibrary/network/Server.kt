/*
 * Routes paystub requests from the app to three REST clients: a general one for paychecks, payroll
 * setup and delivery codes, one for the SM pay-and-hours lookup, and one for the Bold token,
 * paycheck, tax-form and PDF endpoints. A single shared instance holds the three clients in
 * lateinit fields. Each create method must run before any call that uses its client, or Kotlin
 * throws UninitializedPropertyAccessException. Every data method only forwards its arguments,
 * sometimes converted, and returns the client's Observable unchanged. Nothing here subscribes,
 * caches or picks threads.
 */
package paystub.com.serveture.paystublibrary.network

import io.reactivex.Observable
import paystub.com.serveture.paystublibrary.network.model.DeliveryCodeResponse
import paystub.com.serveture.paystublibrary.network.model.PayCheck
import paystub.com.serveture.paystublibrary.network.model.PayListResponse
import paystub.com.serveture.paystublibrary.network.model.PayrollSetup
import paystub.com.serveture.paystublibrary.network.model.bold.BoldPaycheck
import paystub.com.serveture.paystublibrary.network.model.bold.BoldPaycheckResponse
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTax1095c
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTax1099
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTaxT4As
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTaxT4s
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTaxW2s
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTokenResponse
import paystub.com.serveture.paystublibrary.network.model.sm.SMPayAndHours
import paystub.com.serveture.paystublibrary.network.model.sm.SMPayAndHoursParams

class Server
{
    // Backs getPaychecks, getPaycheckDetails, getPayrollSetup and getPaycheckDeliveryCodes, and is
    // assigned only by createService.
    private lateinit var apiService: ApiService
    // Used only by getSMPayAndHours and assigned only by createSMService.
    private lateinit var smApiService: SMApiService
    // Used by every Bold method, from the token request through the PDF downloads, and assigned
    // only by createBoldService.
    private lateinit var boldApiService: BoldApiService

    companion object
    {
        // The getter is renamed because otherwise this property's getter and getInstance() below
        // would both compile to getInstance() and clash on the JVM.
        @get:JvmName("instance") val instance: Server = Server()
        // Returns the same shared object as instance.
        fun getInstance() = instance
    }

    // Calling a create method again replaces that client for all later calls on the shared
    // instance.
    fun createService()
    {
        apiService = ApiService.Factory.create()
    }

    fun createSMService()
    {
        smApiService = SMApiService.create()
    }

    fun createBoldService()
    {
        boldApiService = BoldApiService.create()
    }

    // employeeId must be a decimal number within Long range, because toLong throws
    // NumberFormatException otherwise; for example "42" becomes 42L, while "12a" throws before any
    // request is made.
    fun getPaychecks(employeeId:String): Observable<PayListResponse>
    {
        return apiService.getPayCheckList(employeeId.toLong())
    }

    // Uses the same String-to-Long conversion and failure as getPaychecks, while payCheckId passes
    // through as given.
    fun getPaycheckDetails(employeeId:String, payCheckId:Long): Observable<PayCheck>
    {
        return apiService.getPayCheckDetails(employeeId.toLong(), payCheckId)
    }

    fun getPayrollSetup(employeeId: Long): Observable<PayrollSetup>
    {
        return apiService.getPayrollSetup(employeeId)
    }

    fun getPaycheckDeliveryCodes(): Observable<DeliveryCodeResponse>
    {
        return apiService.getPaycheckDeliveryCodes()
    }

    // Packs both arguments into one SMPayAndHoursParams object, so (1001, 4) is sent as
    // SMPayAndHoursParams(1001, 4).
    fun getSMPayAndHours(eRecruitId: Long, numberOfWeeks: Int): Observable<SMPayAndHours>
    {
        return smApiService.getSMPayAnyHours(SMPayAndHoursParams(eRecruitId, numberOfWeeks))
    }

    // Passes the header and body maps through unchanged, and their types allow null values.
    fun getBoldAuthToken(headerMap: Map<String, String?>, body: Map<String, String?>): Observable<BoldTokenResponse>
    {
        return boldApiService.getBoldAuthToken(headerMap, body)
    }

    // Returns the paycheck list for one applicant; the details and PDF methods below take the same
    // applicantId plus a paycheck GUID.
    fun getBoldPayAnyHours(applicantId : String): Observable<BoldPaycheckResponse>
    {
        return boldApiService.getBoldPayAnyHours(applicantId)
    }

    fun getBoldPayAnyHours1095C(applicantId : String): Observable<List<BoldTax1095c>>
    {
        return boldApiService.getBoldPayAnyHours1095C(applicantId)
    }

    fun getBoldPayAnyHours1099(applicantId : String): Observable<List<BoldTax1099>>
    {
        return boldApiService.getBoldPayAnyHours1099(applicantId)
    }

    fun getBoldPayAnyHoursT4A(applicantId : String): Observable<List<BoldTaxT4As>>
    {
        return boldApiService.getBoldPayAnyHoursT4A(applicantId)
    }

    fun getBoldPayAnyHoursT4s(applicantId : String): Observable<List<BoldTaxT4s>>
    {
        return boldApiService.getBoldPayAnyHoursT4s(applicantId)
    }

    fun getBoldPayAnyHoursW2(applicantId : String): Observable<List<BoldTaxW2s>>
    {
        return boldApiService.getBoldPayAnyHoursW2(applicantId)
    }

    fun getBoldPaycheckDetails(applicantId:String, paymentCheckGuid: String): Observable<BoldPaycheck>
    {
        return boldApiService.getBoldPaycheckDetails(applicantId, paymentCheckGuid)
    }

    // The PDF methods all return Observable<String> and forward their identifiers to the matching
    // BoldApiService call in the same order.
    fun getBoldPayStubPdf(applicantId:String, paymentCheckGuid:String) : Observable<String>
    {
        return boldApiService.getBoldPayStubPdf(applicantId, paymentCheckGuid)
    }

    //Annual W2s
    fun getBoldPayStubPdfW2s(applicantId:String, w2guid:String): Observable<String>
    {
        return boldApiService.getBoldPayStubPdfW2s(applicantId, w2guid)
    }

    // The T4 and T4A variants need a supplier GUID and a numeric year instead of a single document
    // GUID.
    fun getBoldPayStubPdfT4s(applicantId:String, supplierGuid: String, yearId: Int): Observable<String>
    {
        return boldApiService.getBoldPayStubPdfT4s(applicantId, supplierGuid, yearId)
    }

    fun getBoldPayStubPdfT4As(applicantId:String, supplierGuid: String, yearId: Int): Observable<String>
    {
        return boldApiService.getBoldPayStubPdfT4As(applicantId, supplierGuid, yearId)
    }

    fun getBoldPayStubPdf1099(applicantId:String, quarterGuid: String): Observable<String>
    {
        return boldApiService.getBoldPayStubPdf1099(applicantId, quarterGuid)
    }

    fun getBoldPayStubPdf1095c(applicantId:String, form1095cId: String): Observable<String>
    {
        return boldApiService.getBoldPayStubPdf1095c(applicantId, form1095cId)
    }
}
