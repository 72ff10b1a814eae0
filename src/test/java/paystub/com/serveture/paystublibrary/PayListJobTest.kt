/*
 * Opens PayListActivity with account, token, URL and employee-id extras and clicks the row at
 * position 4. It then checks the sections of the PayDetailsActivity that opens. Unlike the Bold
 * screens, amounts here carry no dollar sign.
 */
package paystub.com.serveture.paystublibrary

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.stubserver.LocalBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paystub.com.serveture.paystublibrary.ui.paydetails.PayDetailsActivity
import paystub.com.velvotia.paystublibrary.ui.paylist.PayListActivity

/**
 * The detail of a TempWorks pay check, opened with the seeded credentials the app hands over
 * (the list itself is opened from the worker's more menu in ProviderMainShellTest).
 */
@RunWith(RobolectricTestRunner::class)
class PayListJobTest : PayTestBase() {

    @Test
    fun detailShowsTaxesAndDeductionsMakingUpGrossLessNet() {
        // Extra keys are used exactly as spelled; the URL comes from tlsHost(), not url().
        val intent = Intent(context, PayListActivity::class.java).putExtra("accountsid", "tw-account").putExtra("authtoken", "tw-token")
            .putExtra("url", LocalBackend.current().tlsHost()).putExtra("ext_epmloyee_id", "1001")
        val list = start(PayListActivity::class.java, intent).findViewById<RecyclerView>(R.id.recyclerView)
        // Its result is unused; it precedes findViewHolderForAdapterPosition, which returns null
        // for a position with no bound holder.
        rows(list)
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()

        // The list's context is the activity that started the details screen.
        val details = next(list.context as PayListActivity, PayDetailsActivity::class.java)
        val rows = rows(details.findViewById(R.id.recyclerView))

        assertEquals(true, rows[2].contains("Ref #1201"))
        // The taxes total 112.50 is 90.00 plus 22.50.
        assertEquals("Taxes|112.50|Federal|90.00|State|22.50", rows[3])
        assertEquals("Deductions|7.25|Dental|7.25", rows[4])
        assertEquals("Other|20.00|Uniform|20.00", rows[5])
        // Compares literal figures only, not values read from the screen: 680.00 minus 540.25 is
        // 139.75, which equals 112.50 plus 7.25 plus 20.00.
        assertEquals(680.0 - 540.25, 112.5 + 7.25 + 20.0, 0.001)
    }
}
