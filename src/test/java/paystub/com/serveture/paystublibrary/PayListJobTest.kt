package paystub.com.serveture.paystublibrary

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paystub.com.serveture.paystublibrary.ui.paydetails.PayDetailsActivity
import paystub.com.velvotia.paystublibrary.ui.paylist.PayListActivity

/**
 * PS2 and PS3: the TempWorks pay checks of a worker, opened with the credentials the app hands
 * over, and the detail of one of them.
 */
@RunWith(RobolectricTestRunner::class)
class PayListJobTest : PayTestBase() {

    private fun openPayList(): PayListActivity {
        server.addTempWorksAccount("acct-1", "tw-secret")
        listOf("2026-11-20" to 51L, "2026-12-04" to 53L, "2026-11-27" to 52L).forEach { (date, id) ->
            server.addTempWorksPaycheck("77", """{"paycheckId":$id,"checkNumber":${id + 1000},"checkDate":"$date",
                "grossPay":800.0,"netPay":${600 + id},"totalEmployeeTaxAmountWithheld":${150 - id},"totalAdjustmentAmountWithheld":50.0,"totalHours":40.0,
                "taxes":{"data":[{"taxJurisdiction":"Federal","taxAmountWithheld":${100 - id}},{"taxJurisdiction":"State","taxAmountWithheld":30.0}],"totalCount":2},
                "deductions":{"data":[{"taxJurisdiction":"Dental","taxAmountWithheld":20.0}],"totalCount":1},
                "adjustments":{"data":[{"adjustment":"Uniform","adjustmentAmountWithheld":50.0}],"totalCount":1}}""")
        }
        val intent = Intent(context, PayListActivity::class.java).putExtra("accountsid", "acct-1").putExtra("authtoken", "tw-secret")
            .putExtra("url", server.tlsHost()).putExtra("ext_epmloyee_id", "77")
        return start(PayListActivity::class.java, intent)
    }

    @Test
    fun payChecksShowNewestFirstWithTheirNetPay() {
        val rows = rows(openPayList().findViewById(R.id.recyclerView))

        assertEquals(6, rows.size)
        assertEquals("Recent Pay", rows[1])
        assertEquals(true, rows[2].startsWith("12/04/2026|"))
        assertEquals(true, rows[2].contains("|653.00|"))
        assertEquals("Older Pay", rows[3])
        assertEquals("11/27/2026|800.00|652.00", rows[4])
        assertEquals("11/20/2026|800.00|651.00", rows[5])
    }

    @Test
    fun detailShowsTaxesAndDeductionsMakingUpGrossLessNet() {
        val list = openPayList().findViewById<RecyclerView>(R.id.recyclerView)
        rows(list)
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()

        val details = next(list.context as PayListActivity, PayDetailsActivity::class.java)
        val rows = rows(details.findViewById(R.id.recyclerView))

        assertEquals(true, rows[2].contains("Ref #1052"))
        assertEquals("Taxes|78.00|Federal|48.00|State|30.00", rows[3])
        assertEquals("Deductions|20.00|Dental|20.00", rows[4])
        assertEquals("Other|50.00|Uniform|50.00", rows[5])
        assertEquals(800.0 - 652.0, 78.0 + 20.0 + 50.0, 0.001)
    }
}
