package paystub.com.serveture.paystublibrary

import android.content.Intent
import android.os.Environment
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import paystub.com.serveture.paystublibrary.ui.paydetails.bold.BoldPayDetailsActivity
import paystub.com.serveture.paystublibrary.ui.paydetails.bold.BoldTaxStatementActivity
import paystub.com.velvotia.paystublibrary.ui.paylist.PayListActivity
import java.io.File

/**
 * PS3 (Bold pay check detail and its pay stub PDF) and PS4 (Bold tax statements and their PDFs),
 * reached from Pay & Hours opened with the Bold partner info.
 */
@RunWith(RobolectricTestRunner::class)
class BoldJobTest : PayTestBase() {

    @Before
    fun boldAccount() {
        server.setBoldClient("client-9", "secret-9", "acme", "sub-key")
        server.addBoldPaycheck("A-1", """{"paymentCheckGuid":"g-1","checkNumber":"301","checkDate":"2026-11-27T00:00:00","grossAmount":1000.0,
            "netAmount":700.0,"totalTaxes":250.0,"totalDeductions":50.0,
            "talentPayCheckTax":[{"taxName":"Federal","taxAmount":200.0},{"taxName":"State","taxAmount":50.0}],
            "talentPayCheckDeduction":[{"deductionName":"401k","deductionAmount":50.0}],
            "talentPayCheckTransaction":[{"transactionType":"Regular","pay":1000.0,"hours":40.0}],
            "talentPayCheckBank":[{"last4AccountNumber":"1234","accountType":"Checking","amount":700.0}]}""")
        server.addBoldPaycheck("A-1", """{"paymentCheckGuid":"g-2","checkNumber":"302","checkDate":"2026-12-04T00:00:00","grossAmount":900.0,"netAmount":650.0}""")
        server.addBoldTaxStatement("A-1", "w2s", """{"w2Guid":"w2-25","taxYear":2025}""")
        server.addBoldTaxStatement("A-1", "1099s", """{"quarterGuid":"q-24","taxYear":2024}""")
    }

    private fun openPayList(): PayListActivity {
        val partnerInfo = hashMapOf("Ocp-Apim-Subscription-Key" to "sub-key", "client_id" to "client-9", "client_secret" to "secret-9",
            "grant_type" to "client_credentials", "scope" to "talent", "auth_url" to server.url() + "token", "tenant" to "acme",
            "base_url" to server.url(), "sso_base_url" to server.url() + "sso", "sso_param_name" to "token", "ext_employee_id" to "A-1")
        return start(PayListActivity::class.java, Intent(context, PayListActivity::class.java).putExtra("bold_response", partnerInfo))
    }

    private fun openedPdf(from: android.app.Activity): ByteArray {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        val file = File(from.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), intent.data!!.lastPathSegment!!)
        return file.readBytes()
    }

    @Test
    fun payCheckDetailShowsItsSectionsAndOpensThePayStub() {
        val payList = openPayList()
        val list = payList.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("Current Pay", "12/04/2026|$900.00|$650.00", "Pay History", "11/27/2026|$1,000.00|$700.00"), rows(list))
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()

        val detail = next(payList, BoldPayDetailsActivity::class.java)
        val rows = rows(detail.findViewById(R.id.recyclerView))
        assertEquals("TAXES|$250.00|Federal|$200.00|State|$50.00", rows[2])
        assertEquals("EMPLOYEE DEDUCTIONS|$50.00|401k|$50.00", rows[3])
        assertEquals("HOURS|40.00 hours|Regular|$1,000.00|40.000 hours", rows[5])
        assertEquals("BANKING|$700.00|####1234|Checking|$700.00", rows[6])

        detail.findViewById<Button>(R.id.btn_pdf).performClick()
        assertArrayEquals(server.pdfBytes("paystub/g-1"), openedPdf(detail))
    }

    @Test
    fun taxStatementsListByFormAndOpenTheirPdf() {
        val payList = openPayList()
        payList.findViewById<Button>(R.id.tax_statements).performClick()

        val statements = next(payList, BoldTaxStatementActivity::class.java)
        val list = statements.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("1099|2024|PDF", "W2|2025|PDF"), rows(list))

        val w2 = list.findViewHolderForAdapterPosition(1)!!.itemView as android.view.ViewGroup
        w2.getChildAt(1).performClick()
        assertArrayEquals(server.pdfBytes("w2/A-1/w2-25"), openedPdf(statements))
    }
}
