/*
 * Shows the user's tax statements in a list and opens a chosen statement as a PDF. onCreate shows
 * the loading indicator, sets up the toolbar, attaches itself to the presenter and then asks it
 * for statements. The presenter answers through showTaxStatements, showError or showPdf. When a
 * row is tapped, the adapter's listener picks a presenter call by the statement's type. The
 * presenter then writes the PDF to a file and calls showPdf, which hands it to an outside viewer
 * app.
 */
package paystub.com.serveture.paystublibrary.ui.paydetails.bold

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.LanguageManager

import java.io.File

import paystub.com.serveture.paystublibrary.R
import paystub.com.serveture.paystublibrary.databinding.ActivityBoldTaxstatementBinding
import paystub.com.serveture.paystublibrary.domain.ListItem
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTax
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTax1095c
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTax1099
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTaxT4As
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTaxT4s
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTaxW2s
import paystub.com.serveture.paystublibrary.ui.common.adapter.BoldTaxStatementsAdapter
import paystub.com.serveture.paystublibrary.ui.common.adapter.TaxListItemClicked
import paystub.com.serveture.paystublibrary.ui.paylist.PayListAdapter

class BoldTaxStatementActivity : AppCompatActivity(), IBoldTaxStatementActivity {
    private lateinit var binding: ActivityBoldTaxstatementBinding
    /**
     * Created with the activity, so the click listener below can always reach it.
     */
    var presenter: BoldTaxStatementPresenter = BoldTaxStatementPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBoldTaxstatementBinding.inflate(layoutInflater)
        setContentView(binding.root)
        showLoading()

        // Toolbar
        binding.toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_chevron_back)
        binding.toolbar.setNavigationOnClickListener{ finish() }
        binding.toolbar.title = "Tax Statements"
        presenter.attachScreen(this)

        // RecyclerView
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // The second argument is null; this adapter stays in place until a non-empty result swaps
        // in boldListAdapter.
        binding.recyclerView.adapter = PayListAdapter(this@BoldTaxStatementActivity, null)
        presenter.getTaxStatements()
    }

    override fun hideLoading() {
        // INVISIBLE keeps the progress bar's space in the layout.
        findViewById<FrameLayout>(R.id.progressBar).visibility = View.INVISIBLE
    }

    override fun showLoading() {
        findViewById<FrameLayout>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun showError() {
        val errorMessage = LanguageManager.getInstance().getString(R.string.reason_no_data)
        showError(errorMessage)
    }

    override fun showError(error: String) {
        findViewById<TextView>(R.id.info).visibility = View.VISIBLE
        findViewById<TextView>(R.id.info).text = error
    }

    override fun showTaxStatements(result: List<ListItem>) {
        hideLoading()
        // An empty result keeps the first adapter and shows the no-data message instead.
        if (!result.isEmpty()) {
            binding.recyclerView.adapter = boldListAdapter
            boldListAdapter.submitList(result)
        } else {
            val errorMessage = LanguageManager.getInstance().getString(R.string.reason_no_data)
            showError(errorMessage)
        }
    }

    override fun showPdf(outputFile: File) {
        hideLoading()
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW

        // The authority is the package name, so a FileProvider with that authority must be
        // declared for this to resolve.
        val apkURI = FileProvider.getUriForFile(
            this,
            DataManager.getContext().packageName,
            outputFile
        )
        // Lets the viewer app read the file through the content URI without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(
            apkURI,
            "application/pdf"
        )
        // If no app handles application/pdf, startActivity throws ActivityNotFoundException.
        startActivity(intent)
    }

    /**
     * Property initializers run when the activity is constructed, before onCreate, so this adapter
     * exists even though it is declared last.
     */
    private val boldListAdapter = BoldTaxStatementsAdapter(object : TaxListItemClicked {
        override fun onBoldTaxClick(boldTax: BoldTax) {
            // A BoldTax of any other type matches no branch and the tap does nothing.
            when (boldTax) {
                is BoldTaxW2s-> {
                    presenter.getBoldPayStubPdfW2s(boldTax.guid(), this@BoldTaxStatementActivity)
                }
                is BoldTaxT4s-> {
                    // The T4 and T4A requests also need the tax year, while the other types only
                    // need the guid.
                    presenter.getBoldPayStubPdfT4s(
                        boldTax.guid(),
                        boldTax.taxYear,
                        this@BoldTaxStatementActivity
                    )
                }
                is BoldTaxT4As -> {
                    presenter.getBoldPayStubPdfT4As(boldTax.guid(), boldTax.taxYear, this@BoldTaxStatementActivity)
                }
                is BoldTax1099 -> {
                    presenter.getBoldPayStubPdf1099(boldTax.guid(), this@BoldTaxStatementActivity)
                }
                is BoldTax1095c -> {
                    presenter.getBoldPayStubPdf1095c(boldTax.guid(), this@BoldTaxStatementActivity)
                }
            }
        }
    })
}
