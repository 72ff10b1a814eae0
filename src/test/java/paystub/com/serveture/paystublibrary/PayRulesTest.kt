package paystub.com.serveture.paystublibrary

import android.content.Intent
import android.os.Parcel
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velvotia.serveturelibrary.model.prism.PrismResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paystub.com.serveture.paystublibrary.network.model.PayCheck
import paystub.com.serveture.paystublibrary.ui.paydetails.PayDetailsActivity
import paystub.com.serveture.paystublibrary.ui.paylist.IPayListInterface
import paystub.com.serveture.paystublibrary.ui.paylist.PayListPresenter
import paystub.com.serveture.paystublibrary.util.AppName
import paystub.com.serveture.paystublibrary.util.DataManager
import paystub.com.velvotia.paystublibrary.ui.paylist.PayListActivity
import java.time.LocalDate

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
        server.addSmToken("sm-token")
        (1..6).forEach { week ->
            server.addSmPaycheck("555", """{"checkNumber":"${700 + week}","checkDate":"${LocalDate.now().minusWeeks(week.toLong())}",
                "currentTotalGross":1000.0,"currentNetPay":${800 - week},"earnings":[{"currentHours":30.0},{"currentHours":8.5}],
                "taxes":[{"description":"Federal","currentAmount":120.0},{"description":"State","currentAmount":${40 + week}}],
                "employerPaidBenefits":[{"description":"Health","currentAmount":25.0}]}""")
        }
        server.addSmPaycheck("555", """{"checkNumber":"690","checkDate":"${LocalDate.now().minusWeeks(10)}","currentTotalGross":1.0,"currentNetPay":1.0}""")
        val screen = Screen()
        DataManager.instance.currentApp = AppName.STAFFMARK
        PayListPresenter().apply { attachScreen(screen) }.setData("555", "sm-token", server.url(), null)

        val checks = screen.payChecks!!
        assertEquals(listOf(701, 702, 703, 704), checks.map { it.checkNumber })
        assertEquals(161.0, checks[0].totalEmployeeTaxAmountWithheld!!, 0.001)
        assertEquals(25.0, checks[0].totalAdjustmentAmountWithheld!!, 0.001)
        assertEquals(38.5, checks[0].totalHours!!, 0.001)
        assertEquals("Health", checks[0].adjustments!!.data!![0].adjustment)
        assertEquals(41.0, checks[0].taxes!!.data!![1].taxAmountWithheld!!, 0.001)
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
        server.setBoldClient("c", "s", "t", "k")
        val partnerInfo = hashMapOf("Ocp-Apim-Subscription-Key" to "k", "client_id" to "c", "client_secret" to "s", "grant_type" to "client_credentials",
            "scope" to "x", "auth_url" to server.url() + "token", "tenant" to "t", "base_url" to server.url(), "ext_employee_id" to "nobody")
        val payList = start(PayListActivity::class.java, Intent(context, PayListActivity::class.java).putExtra("bold_response", partnerInfo))

        assertEquals(context.getString(R.string.bold_reason_technical_issue_empty_list), payList.findViewById<TextView>(R.id.info).text)
    }
}
