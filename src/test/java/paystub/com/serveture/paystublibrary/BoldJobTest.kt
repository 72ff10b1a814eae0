/*
 * Robolectric tests of pay screens opened from PayListActivity with a partner-info map.
 * openPayList points every auth, API and SSO URL at LocalBackend and starts the list. The tests
 * click rows and buttons, move to the next activity, and compare each screen's rows as "|"-joined
 * text. openedPdf follows the view intent to the downloaded file and returns its text, so PDF
 * contents can be searched.
 */
package paystub.com.serveture.paystublibrary

import android.content.Intent
import android.os.Environment
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.stubserver.LocalBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import paystub.com.serveture.paystublibrary.ui.paydetails.bold.BoldPayDetailsActivity
import paystub.com.serveture.paystublibrary.ui.paydetails.bold.BoldTaxStatementActivity
import paystub.com.velvotia.paystublibrary.ui.paylist.PayListActivity
import java.io.File

/**
 * The Bold pay check detail and its pay stub PDF, and the Bold tax statements and their PDFs,
 * reached from Pay & Hours opened with the Bold partner info.
 */
@RunWith(RobolectricTestRunner::class)
class BoldJobTest : PayTestBase() {

    private fun openPayList(): PayListActivity {
        val base = LocalBackend.current().url()
        // Every URL is built from LocalBackend's base, so all traffic stays local. The employee id
        // 1001 reappears in the W2 PDF text.
        val partnerInfo = hashMapOf("Ocp-Apim-Subscription-Key" to "local-key", "client_id" to "bold-client", "client_secret" to "bold-secret",
            "grant_type" to "client_credentials", "scope" to "paychecks", "auth_url" to "$base/bold", "tenant" to "local",
            "base_url" to "$base/bold/", "sso_base_url" to "$base/sso", "sso_param_name" to "token", "ext_employee_id" to "1001")
        return start(PayListActivity::class.java, Intent(context, PayListActivity::class.java).putExtra("bold_response", partnerInfo))
    }

    /**
     * Expects the next started activity to be a PDF view intent, then reads the file named by the
     * URI's last segment in the app's external Downloads folder.
     */
    private fun openedPdf(from: android.app.Activity): String {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        val file = File(from.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), intent.data!!.lastPathSegment!!)
        return file.readText()
    }

    @Test
    fun payCheckDetailShowsItsSectionsAndOpensThePayStub() {
        val payList = openPayList()
        val list = payList.findViewById<RecyclerView>(R.id.recyclerView)
        // Its result is unused; it precedes findViewHolderForAdapterPosition, which returns null
        // for a position with no bound holder.
        rows(list)
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()

        val detail = next(payList, BoldPayDetailsActivity::class.java)
        val rows = rows(detail.findViewById(R.id.recyclerView))
        // Amounts carry a dollar sign and two decimals; the taxes total 112.50 is 90.00 plus
        // 22.50.
        assertEquals("TAXES|$112.50|Federal|$90.00|State|$22.50", rows[2])
        assertEquals("EMPLOYEE DEDUCTIONS|$27.25|401k|$27.25", rows[3])
        // The header shows hours with two decimals and the row with three.
        assertEquals("HOURS|40.00 hours|Regular|$680.00|40.000 hours", rows[5])
        // The account shows only its last four digits.
        assertEquals("BANKING|$540.25|####1234|Checking|$540.25", rows[6])

        detail.findViewById<Button>(R.id.btn_pdf).performClick()
        // Matches literal text from the downloaded PDF, here the pay stub's id.
        assertTrue(openedPdf(detail).contains("(Paystub pc-50001)"))
    }

    @Test
    fun taxStatementsListByFormAndOpenTheirPdf() {
        val payList = openPayList()
        payList.findViewById<Button>(R.id.tax_statements).performClick()

        val statements = next(payList, BoldTaxStatementActivity::class.java)
        val list = statements.findViewById<RecyclerView>(R.id.recyclerView)
        // Each statement row shows form, year and a PDF control, in the order listed.
        assertEquals(listOf("1099|2024|PDF", "W2|2025|PDF"), rows(list))

        // The W2 row is at position 1; its second child is the control that downloads and opens
        // the PDF.
        val w2 = list.findViewHolderForAdapterPosition(1)!!.itemView as android.view.ViewGroup
        w2.getChildAt(1).performClick()
        assertTrue(openedPdf(statements).contains("(w2 1001 w2-2025)"))
    }
}
