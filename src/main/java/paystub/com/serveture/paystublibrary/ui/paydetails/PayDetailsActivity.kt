/*
 * Shows one paycheck's breakdown in a list and implements IPayDetailsInterface so
 * PayDetailsPresenter can switch the screen between loading, content, error and empty states.
 * onCreate sets up the toolbar, the recycler and the presenter. It then passes the PayCheck from
 * the intent extras to the presenter, which renders it at once, and asks for details; a swipe
 * refresh repeats that request. The info text, progress bar and swipe indicator are shared view
 * state that the state methods toggle.
 */
package paystub.com.serveture.paystublibrary.ui.paydetails

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import paystub.com.serveture.paystublibrary.R
import paystub.com.serveture.paystublibrary.network.model.Item
import paystub.com.serveture.paystublibrary.network.model.PayCheck

class PayDetailsActivity : AppCompatActivity(), IPayDetailsInterface, PayDetailsAdapter.OnItemClicked {
    var presenter = PayDetailsPresenter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_details)
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_chevron_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.paydetails_title)
        presenter.attachScreen(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = PayDetailsAdapter(this, this)
        // By now the screen is attached and the adapter is set, which setPayCheck needs: it calls
        // showPayDetails at once, and that casts the recycler's adapter to PayDetailsAdapter.
        val bundle = intent.extras
        bundle?.let {
            presenter.setPayCheck(it[getString(R.string.paycheck)] as PayCheck)
        }
        // A pull only hides the info text; the swipe indicator serves as the progress display, and
        // hideLoading turns it off.
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            findViewById<TextView>(R.id.info).visibility = View.GONE
            presenter.getDetails()
        }
        showLoading()
        presenter.getDetails()
    }

    override fun showPayDetails(payCheck: PayCheck) {
        val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter
        (adapter as PayDetailsAdapter).setItem(payCheck)
    }

    override fun showLoading() {
        findViewById<TextView>(R.id.info).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun showError() {
        findViewById<TextView>(R.id.info).visibility = View.VISIBLE
        findViewById<TextView>(R.id.info).text = getString(R.string.reason_technical_issue)
    }

    override fun showNoDataAvailable() {
        findViewById<TextView>(R.id.info).visibility = View.VISIBLE
        findViewById<TextView>(R.id.info).text = getString(R.string.reason_technical_issue_empty_list)
    }

    /**
     * INVISIBLE keeps the bar's layout space, and clearing isRefreshing lets this one method end
     * both the first load and a pull to refresh.
     */
    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
    }

    override fun onClicked(item: Item) {
    }
}
