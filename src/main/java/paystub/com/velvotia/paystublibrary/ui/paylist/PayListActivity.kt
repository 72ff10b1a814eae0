/*
 * Chooses where pay checks come from based on the launching extras, then shows them with one of
 * two adapters. onCreate records the host app in DataManager.currentApp and then takes one path. A
 * prism_response list goes straight to the presenter, bold_response credentials go to
 * getBoldAuthToken and reveal the tax statements button, and otherwise setData receives the id,
 * token, url and account extras. The presenter answers through IPayListInterface, and tapped rows
 * open the matching details screen.
 */
package paystub.com.velvotia.paystublibrary.ui.paylist

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.model.prism.PrismResponse
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.Config
import paystub.com.serveture.paystublibrary.R
import paystub.com.serveture.paystublibrary.domain.ListItem
import paystub.com.serveture.paystublibrary.network.model.Item
import paystub.com.serveture.paystublibrary.network.model.PayCheck
import paystub.com.serveture.paystublibrary.ui.common.adapter.BoldTaxStatementsAdapter
import paystub.com.serveture.paystublibrary.ui.paydetails.PayDetailsActivity
import paystub.com.serveture.paystublibrary.ui.paydetails.bold.BoldPayDetailsActivity
import paystub.com.serveture.paystublibrary.ui.paydetails.bold.BoldTaxStatementActivity
import paystub.com.serveture.paystublibrary.ui.paylist.IPayListInterface
import paystub.com.serveture.paystublibrary.ui.paylist.PayListAdapter
import paystub.com.serveture.paystublibrary.ui.paylist.PayListPresenter
import paystub.com.serveture.paystublibrary.util.AppName
import paystub.com.serveture.paystublibrary.util.DataManager
import com.velvotia.serveturelibrary.util.AppName as HostAppName

/**
 * Pay & Hours. The extras choose the source: "prism_response" (pay checks handed in), "bold_response"
 * (the Bold partner info), or the credentials "accountsid", "authtoken", "url" and "ext_epmloyee_id".
 */
class PayListActivity : AppCompatActivity(), IPayListInterface, PayListAdapter.OnItemClicked {
    var presenter = PayListPresenter()
    /**
     * Built lazily, so it exists only once a plain pay check list is shown.
     */
    private val payListAdapter by lazy { PayListAdapter(this, this) }
    /**
     * A tapped pay check opens BoldPayDetailsActivity with its paymentCheckGuid under the key that
     * screen reads.
     */
    private val boldAdapter = BoldTaxStatementsAdapter(null) { payCheck ->
        startActivity(Intent(this, BoldPayDetailsActivity::class.java)
            .putExtra(BoldPayDetailsActivity.PAYMENT_CHECK_GUID, payCheck.paymentCheckGuid))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_list)
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_chevron_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.paystub_paylist_title)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // Attached before any presenter call below, since those calls may answer through this
        // screen.
        presenter.attachScreen(this)

        // With no extras, an empty bundle is used, so every lookup returns null and the setData
        // path runs with null arguments.
        val extras = intent.extras ?: Bundle()
        val prismResponse = extras.getSerializable("prism_response") as PrismResponse?
        // Pay checks handed in by Prism carry no id to fetch details with, so they are treated like
        // the Spindle app's, whose details come with the list.
        DataManager.instance.currentApp = when {
            prismResponse != null -> AppName.SPINDLE
            // Checked in order; an app id that matches neither host name yields OTHER.
            AppConfig.getAppName(Config.getInstance().appId) == HostAppName.staffmark -> AppName.STAFFMARK
            AppConfig.getAppName(Config.getInstance().appId) == HostAppName.gospindle -> AppName.SPINDLE
            else -> AppName.OTHER
        }
        val boldCreds = extras.getSerializable("bold_response") as HashMap<String, String>?
        when {
            // Branches are tested in order, so prism_response wins even when bold_response is also
            // present. A null data list is passed on as an empty one.
            prismResponse != null -> presenter.showPaychecksFromPrismResponse(prismResponse.data ?: listOf())
            boldCreds != null -> {
                // The tax statements button appears only on this path, and it starts
                // BoldTaxStatementActivity with no extras.
                findViewById<Button>(R.id.tax_statements).visibility = View.VISIBLE
                findViewById<Button>(R.id.tax_statements).setOnClickListener {
                    startActivity(Intent(this, BoldTaxStatementActivity::class.java))
                }
                presenter.getBoldAuthToken(boldCreds)
            }
            else -> presenter.setData(extras.getString("ext_epmloyee_id"), extras.getString("authtoken"),
                extras.getString("url"), extras.getString("accountsid"))
        }
        // Only the prism path hides progress here; on the other paths progress stays visible until
        // hideLoading is called.
        if (prismResponse != null) hideLoading()
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    override fun showError() {
        showError(getString(R.string.reason_technical_issue))
    }

    override fun showError(reason: String) {
        findViewById<TextView>(R.id.info).visibility = View.VISIBLE
        findViewById<TextView>(R.id.info).text = reason
    }

    override fun showPayCheckList(list: List<PayCheck>) {
        // Swaps the RecyclerView to this adapter before filling it; showBoldPaychecks does the
        // same with its own adapter.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = payListAdapter
        payListAdapter.setItems(list)
    }

    /**
     * An empty result reuses the info view with the empty-list text.
     */
    override fun showNoDataAvailable() {
        showError(getString(R.string.reason_technical_issue_empty_list))
    }

    override fun showBoldPaychecks(list: List<Any>) {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = boldAdapter
        // Entries that are not ListItem are dropped silently. For example, three rows and one
        // string submit three rows.
        boldAdapter.submitList(list.filterIsInstance<ListItem>())
    }

    override fun onClicked(item: Item) {
        // The item is cast to PayCheck and sent under a key taken from a string resource, which
        // PayDetailsActivity must read with the same key.
        startActivity(Intent(this, PayDetailsActivity::class.java).putExtra(getString(R.string.paycheck), item as PayCheck))
    }
}
