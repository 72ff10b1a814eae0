/*
 * Shows one pay check's detail rows and opens its pay stub PDF in another app. The guid comes from
 * the PAYMENT_CHECK_GUID extra. onCreate attaches the screen to the presenter before requesting
 * details. The presenter answers through IBoldPayDetailsInterface: showPayDetails feeds the
 * adapter, showPdf launches a viewer, and hideLoading and showError update the progress and info
 * views.
 */
package paystub.com.serveture.paystublibrary.ui.paydetails.bold

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import paystub.com.serveture.paystublibrary.R
import paystub.com.serveture.paystublibrary.domain.ListItem
import paystub.com.serveture.paystublibrary.network.model.bold.BoldPaycheck
import paystub.com.serveture.paystublibrary.ui.common.adapter.BoldTaxStatementsAdapter

/**
 * A Bold pay check, named by its guid in the extra PAYMENT_CHECK_GUID, with its pay stub PDF.
 */
class BoldPayDetailsActivity : AppCompatActivity(), IBoldPayDetailsInterface {
    var presenter = BoldPayDetailsPresenter()
    /**
     * No tax listener and no pay check callback are given, so taps on rows here do nothing.
     */
    private val adapter = BoldTaxStatementsAdapter(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bold_pay_details)
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_chevron_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.paydetails_title)
        // Attached before the first request below, so the screen is in place before any answer
        // arrives.
        presenter.attachScreen(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        val guid = intent.getStringExtra(PAYMENT_CHECK_GUID) ?: ""
        // Each tap shows progress again and starts a new PDF request for the same guid.
        findViewById<Button>(R.id.btn_pdf).setOnClickListener {
            showLoading()
            presenter.getPayStubPdf(guid, this)
        }
        showLoading()
        presenter.getBoldPaycheckDetails(guid)
    }

    /**
     * Only the items are used; the payCheck argument is not read.
     */
    override fun showPayDetails(payCheck: BoldPaycheck, items: List<ListItem>) {
        adapter.submitList(items)
    }

    override fun showPdf(outputFile: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // Gives the viewing app temporary read access to the content URI; without the flag it
        // could not open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The FileProvider authority is the package name, so a provider with that exact authority
        // must be declared, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(this, packageName, outputFile), "application/pdf")
        startActivity(intent)
    }

    private fun showLoading() {
        findViewById<TextView>(R.id.info).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
    }

    override fun showError() {
        findViewById<TextView>(R.id.info).visibility = View.VISIBLE
        findViewById<TextView>(R.id.info).text = getString(R.string.reason_technical_issue)
    }

    companion object {
        const val PAYMENT_CHECK_GUID = "payment_check_guid"
    }
}
