package paystub.com.serveture.paystublibrary

import android.content.Intent
import android.os.Parcel
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velvotia.serveturelibrary.model.prism.PrismResponse
import com.velvotia.stubserver.LocalBackend
import com.velvotia.stubserver.WorkerData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paystub.com.serveture.paystublibrary.network.model.PayCheck
import paystub.com.serveture.paystublibrary.network.model.bold.BoldPaycheck
import paystub.com.serveture.paystublibrary.ui.paydetails.PayDetailsActivity
import paystub.com.serveture.paystublibrary.ui.paylist.IPayListInterface
import paystub.com.serveture.paystublibrary.ui.paylist.PayListPresenter
import paystub.com.serveture.paystublibrary.util.AppName
import paystub.com.serveture.paystublibrary.util.DataManager
import paystub.com.velvotia.paystublibrary.ui.paylist.PayListActivity

@RunWith(RobolectricTestRunner::class)
class PayRulesTest : PayTestBase() {

    private class Screen : IPayListInterface {
        var payChecks: List<PayCheck>? = null
        override fun hideLoading() {}
        override fun showError() {}
        override fun showError(reason: String) {}
        override fun showPayCheckList(list: List<PayCheck>) { payChecks = list }
        override fun showNoDataAvailable() {}
        override fun showBoldPaychecks(list: List<Any>) {}
    }

    @Test
    fun staffmarkShowsTheFourNewestChecksWithTaxesAndBenefitsSummed() {
        (1..3).forEach { day -> // three older checks besides the two seeded
            WorkerData.addPaycheck("""{"employee_id":"1001","check_date":"2026-11-0$day",
                "sm":{"checkNumber":"${1100 + day}","checkDate":"2026-11-0$day","currentTotalGross":1.0,"currentNetPay":1.0}}""")
        }
        val screen = Screen()
        DataManager.instance.currentApp = AppName.STAFFMARK
        PayListPresenter().apply { attachScreen(screen) }.setData("1001", "sm-token", LocalBackend.current().url() + "/sm/", null)

        val checks = screen.payChecks!!
        assertEquals(listOf(1202, 1201, 1103, 1102), checks.map { it.checkNumber })
        assertEquals(112.5, checks[1].totalEmployeeTaxAmountWithheld!!, 0.001)
        assertEquals(27.25, checks[1].totalAdjustmentAmountWithheld!!, 0.001)
        assertEquals(40.0, checks[1].totalHours!!, 0.001)
        assertEquals("Health", checks[1].adjustments!!.data!![0].adjustment)
        assertEquals(22.5, checks[1].taxes!!.data!![1].taxAmountWithheld!!, 0.001)
    }

    @Test
    fun prismChecksCountDeductionsWithTaxesAndOpenWithoutAFetch() {
        val json = """{"data":[{"hours":40.0,"pay_period_start_date":"2026-11-16","pay_period_end_date":"2026-11-29","check_number":"9001",
            "pay":[{"name":"gross","value":1000.0},{"name":"net","value":720.0},{"name":"reimbursement","value":30.0}],
            "adjustments":[{"name":"taxes","value":[{"name":"Federal","value":150.0},{"name":"FICA","value":76.5}]},
                           {"name":"deductions","value":[{"name":"Medical","value":53.5}]}]}]}"""
        val intent = Intent(context, PayListActivity::class.java).putExtra("prism_response", Gson().fromJson(json, PrismResponse::class.java))
        // An Intent reaches the activity through a Parcel, as on a device.
        val parcel = Parcel.obtain().apply { intent.writeToParcel(this, 0); setDataPosition(0) }
        val payList = start(PayListActivity::class.java, Intent.CREATOR.createFromParcel(parcel))
        val list = payList.findViewById<RecyclerView>(R.id.recyclerView)
        rows(list)
        val card = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("280.00", card.findViewById<TextView>(R.id.tv_taxes_value).text)
        assertEquals("30.00", card.findViewById<TextView>(R.id.tv_other_value).text)
        card.findViewById<android.view.View>(R.id.chart_view).performClick()

        val rows = rows(next(payList, PayDetailsActivity::class.java).findViewById(R.id.recyclerView))
        assertEquals("Taxes|226.50|Federal|150.00|FICA|76.50", rows[3])
        assertEquals("Deductions|53.50|Medical|53.50", rows[4])
    }

    @Test
    fun boldWithNoPayChecksSaysSo() {
        val base = LocalBackend.current().url()
        val partnerInfo = hashMapOf("Ocp-Apim-Subscription-Key" to "local-key", "client_id" to "bold-client", "client_secret" to "bold-secret",
            "grant_type" to "client_credentials", "scope" to "paychecks", "auth_url" to "$base/bold", "tenant" to "local", "base_url" to "$base/bold/",
            "ext_employee_id" to "nobody")
        val payList = start(PayListActivity::class.java, Intent(context, PayListActivity::class.java).putExtra("bold_response", partnerInfo))

        assertEquals(context.getString(R.string.bold_reason_technical_issue_empty_list), payList.findViewById<TextView>(R.id.info).text)
    }

    @Test
    fun boldAmountsMissingFromACheckShowAsZero() {
        WorkerData.addPaycheck("""{"employee_id":"1003","check_date":"2026-12-19",
            "bold":{"paymentCheckGuid":"pc-50003","checkNumber":"1203","checkDate":"2026-12-19T00:00:00","netAmount":0.5}}""")
        val base = LocalBackend.current().url()
        val partnerInfo = hashMapOf("Ocp-Apim-Subscription-Key" to "local-key", "client_id" to "bold-client", "client_secret" to "bold-secret",
            "grant_type" to "client_credentials", "scope" to "paychecks", "auth_url" to "$base/bold", "tenant" to "local", "base_url" to "$base/bold/",
            "ext_employee_id" to "1003")
        val payList = start(PayListActivity::class.java, Intent(context, PayListActivity::class.java).putExtra("bold_response", partnerInfo))

        assertEquals("12/19/2026|$0.00|$0.50", rows(payList.findViewById(R.id.recyclerView))[1])
    }

    @Test
    fun aBoldCheckKeepsItsDateAndLinesThroughAParcel() {
        val check = Gson().fromJson("""{"checkNumber":"1204","checkDate":"2026-12-19T00:00:00",
            "talentPayCheckTax":[{"taxName":"Federal","taxAmount":150.0}]}""", BoldPaycheck::class.java)
        val parcel = Parcel.obtain().apply { writeParcelable(check, 0); setDataPosition(0) }
        val copy = parcel.readParcelable<BoldPaycheck>(BoldPaycheck::class.java.classLoader)!!

        assertEquals("12/19/2026", copy.dateFormatted)
        assertEquals("Federal", copy.talentPayCheckTax.single().taxName)
    }
}
