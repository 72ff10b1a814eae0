/*
 * Shows one external job search result, fills the details screen from it, and lets a worker apply,
 * cancel an earlier application or open directions. onCreate builds JobSearchDetailsPresenter,
 * registers this activity as its view and then reads the intent extras: an id extra makes the
 * presenter fetch the job, while a job item passed in the extras is drawn at once. Either way
 * loadDetails draws the screen and stores the job in externalJob. Applying goes either straight
 * through the presenter or through marketplace selection or registration, whose result comes back
 * in onActivityResult and starts a login that ends in one of the main-screen callbacks. The
 * success flag set in navigateBack decides what onBackPressed returns to the caller.
 */
package com.velvotia.kellynow.activity

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.maps.model.LatLng
import com.velvotia.kellynow.R
import com.velvotia.kellynow.provider.activity.ProviderMainActivity
import com.velvotia.kellynow.provider.activity.registration.RegisterActivity
import com.velvotia.kellynow.requester.activity.MainActivity
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJob
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHExternalJob
import com.velvotia.serveturelibrary.jobsearch.presenter.JobSearchDetailsPresenter
import com.velvotia.serveturelibrary.jobsearch.screen.JobSearchDetailsScreen
import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullhornServer
import com.velvotia.serveturelibrary.model.StratusLocation
import com.velvotia.serveturelibrary.model.response.ConfigInfo
import com.velvotia.serveturelibrary.provider.view.ProviderJobAddressView
import com.velvotia.serveturelibrary.provider.view.ProviderJobDetailsBottomButton
import com.velvotia.serveturelibrary.requester.fragment.RequestMapFragment
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.asVisibility
import com.velvotia.serveturelibrary.util.FirebaseEventLogger
import com.velvotia.serveturelibrary.util.ViewUtil

import java.io.IOException
import java.text.DecimalFormat
import java.util.Locale

class JobSearchDetailsActivity : AppCompatActivity(), ProviderJobDetailsBottomButton.ButtonsListener, JobSearchDetailsScreen {
    private var presenter: JobSearchDetailsPresenter? = null
    private var loadingDialog: AlertDialog? = null
    /**
     * Set only by navigateBack after a successful application; onBackPressed reads it to return
     * RESULT_OK and then clears it.
     */
    private var success:Boolean = false
    /**
     * Taken from the "apply" extra; when true, onApplyClick applies through the presenter instead
     * of opening registration.
     */
    private var apply:Boolean = false
    /**
     * True for the "externalAppliedJob" extra or copied from the "applied" extra; loadDetails then
     * swaps the apply/decline buttons for the cancel button.
     */
    private var alreadyApplied = false
    /**
     * Order id returned by registration and forwarded to ProviderMainActivity; stays 0 when
     * registration returned none.
     */
    private var orderIdToPass = 0L
    private var comment:String? = null
    private var jobSubmissionId:Long = 0L
    private var jobOrderCandidateStatusId: Int? = null
    private var rank: Int? = null
    /**
     * Sent as jobOrderCandidateId when cancelling; stays 0 unless the "externalAppliedJob" extra
     * set it.
     */
    private var candidateId:Long = 0
    private var orderId: Long = 0
    private var mapFragment: RequestMapFragment? = null
    private var geocoder: Geocoder? = null

    /**
     * The job currently on screen; loadDetails overwrites it last, so apply, cancel and the
     * registration bundle all use the most recently drawn job.
     */
    private var externalJob:BaseJobSearchItem? = null

    /**
     * Prefix for analytics event names, giving "login_submit_press" in onActivityResult.
     */
    private val mLoginBaseEvent = "login_"

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_search_deatils)

        // The presenter must have this view before getDetails runs, because fetched jobs come back
        // through screen callbacks such as loadDetails.
        presenter = JobSearchDetailsPresenter(this)
        presenter?.addView(this)
        presenter?.getProfileInfo(this)
        presenter?.setInitialDataForCancelJob()

        // Created before the extras are read because loadDetails can run right here for
        // "dynamic_js_item" and "rgsJob".
        geocoder = Geocoder(this, Locale.getDefault())

        loadingDialog = ViewUtil.createLoadingDialog(this)
        val extras = intent.extras
        // The key checks are independent, so several keys can each trigger a load; the last
        // loadDetails to run decides what is shown.
        if (extras != null){
            if (extras.containsKey("externalJobId")){
                val id = extras.getLong("externalJobId")
                presenter?.getDetails(orderId = id)
            }
            if (extras.containsKey("apply")){
                apply = extras.getBoolean("apply")
            }
            if (extras.containsKey("externalAppliedJob")){
                orderId = extras.getLong("externalAppliedJob")
                candidateId = extras.getLong("candidateId")
                // getInt returns 0 for a missing key, so these fields become 0 rather than staying
                // null.
                jobOrderCandidateStatusId = extras.getInt("jobOrderCandidateStatusId")
                comment = extras.getString("comment")
                jobSubmissionId = extras.getLong("jobSubmissionId")
                rank = extras.getInt("rank")
                alreadyApplied = true
                presenter?.getDetails(orderId = orderId)
            }
            if (extras.containsKey("dynamic_js_item")){
                alreadyApplied = extras.getBoolean("applied")
                // "applied" must be read before loadDetails, which uses alreadyApplied to choose
                // between cancel and apply buttons.
                externalJob = extras.get("dynamic_js_item") as BaseJobSearchItem
                (externalJob?.let { loadDetails(it) })
            }
            if (extras.containsKey("rgsJob")){
                externalJob = extras.get("rgsJob") as BaseJobSearchItem
                (externalJob?.let { loadDetails(it) })
            }
        }

        // The directions button is hidden whenever a non-empty Bullhorn search URL is set, and
        // also under the hide-address settings below, whatever geocoding later finds.
        if (BullhornServer.BHSearchRestURL != null && BullhornServer.BHSearchRestURL != "") {
            findViewById<ImageButton>(R.id.iv_directions).visibility = View.GONE
        }

        if (DataManager.configInfo.isHideAddress() || DataManager.configInfo.isSuperHideAddress()) {
            findViewById<ImageButton>(R.id.iv_directions).visibility = View.GONE
        }
    }

    /**
     * Builds the visible address, e.g. municipality "Austin", region "TX", postal code "78701"
     * gives "Austin, TX 78701"; with super-hide on, only "TX" remains.
     */
    private fun getAddressString(job: BaseJobSearchItem): String {
        val addressBuilder = StringBuilder()
        if (!DataManager.configInfo.isSuperHideAddress()) {
            addressBuilder.append(job.municipality).append(", ")
        }
        addressBuilder.append(job.region)
        if (!DataManager.configInfo.isSuperHideAddress()) {
            addressBuilder.append(" ").append(job.postalCode)
        }
        return addressBuilder.toString()
    }

    override fun loadDetails(job: BaseJobSearchItem) {
        // The address view shows text only; its contact button and own address display are turned
        // off.
        findViewById<ProviderJobAddressView>(R.id.provider_job_details_address).setAddressName(getAddressString(job))
        findViewById<ProviderJobAddressView>(R.id.provider_job_details_address).setContactButtonVisibility(View.GONE)
        findViewById<ProviderJobAddressView>(R.id.provider_job_details_address).showAddress(false)

        findViewById<TextView>(R.id.tvJobName).text = job.jobTitle
        findViewById<TextView>(R.id.tvNumberOfRequest).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlShowAllContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_details_container).visibility = View.GONE

        // The query joins the parts without separators, e.g. "AustinTX78701", and asks for one
        // match; an IOException yields null, which skips the map pin and the directions listener.
        val addresses = try { geocoder?.getFromLocationName("${job.municipality}${job.region}${job.postalCode}", 1) } catch (e: IOException) { null }
        mapFragment = supportFragmentManager.findFragmentById(R.id.job_details_map) as RequestMapFragment?
        if (DataManager.configInfo.isHideAddress() || DataManager.configInfo.isSuperHideAddress()) {
            findViewById<FrameLayout>(R.id.map_container).visibility = View.GONE
        }
        if (addresses != null && addresses.isNotEmpty()) {
            val address: Address? = addresses[0]
            if (address != null) {
                mapFragment?.setRequestLocation(LatLng(address.latitude, address.longitude))
                // The listener is attached only when an address was found, so otherwise the button
                // has no action.
                findViewById<ImageButton>(R.id.iv_directions).setOnClickListener {
                    presenter?.showDirectionsWithGoogleMaps(LatLng(address.latitude, address.longitude))
                }
            }
        }

        if(alreadyApplied) {
            findViewById<ProviderJobDetailsBottomButton>(R.id.provider_job_details_bottom_button).visibility = View.GONE
            findViewById<FrameLayout>(R.id.btn_cancel).visibility = View.VISIBLE

            findViewById<FrameLayout>(R.id.btn_cancel).setOnClickListener {
                externalJob?.orderId?.let { id -> presenter?.cancelJob(orderId = id, jobOrderCandidateId = candidateId) }
            }
        }

        if (job.jobDescription == null) {
            findViewById<TextView>(R.id.tv_description).visibility = View.GONE
        } else {
            // On API 24 and above, toString drops styling and shows plain text; the older branch
            // keeps the styled Spanned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<TextView>(R.id.tv_description).text = Html.fromHtml(job.jobDescription, Html.FROM_HTML_MODE_LEGACY).toString()
            } else {
                findViewById<TextView>(R.id.tv_description).text = Html.fromHtml(job.jobDescription)
            }
        }

        // Hides the pay rate when it is zero or negative; a null rate leaves visibility unchanged.
        job.payRate?.let { findViewById<TextView>(R.id.tv_pay_rate).visibility = ((it > 0.0) ).asVisibility() }

        // Holds the pay text, not a date: 12.5 gives "Pay rate: $12.50", 0.5 gives "Pay rate:
        // $.50" because of "#.00", 0.0 gives "-" and a null rate falls back to " - ".
        val dateTime = job.payRate?.let {
            val formatter = DecimalFormat("#.00")
            when {
                it == 0.toDouble() -> "-"
                else -> "Pay rate: $" + formatter.format(it)
            }
        }
        findViewById<TextView>(R.id.tv_pay_rate).text = dateTime ?: " - "
        // For BHExternalJob the start date is converted to a Long and formatted with the pattern;
        // for ExternalJob its own start date string is shown as is.
        job.startDate?.let {
            if(job is BHExternalJob) {
                findViewById<TextView>(R.id.tv_date_range).text = ViewUtil.getDate(it.toLong(), "MMM dd, yyyy hh:mm aa")
            } else if(job is ExternalJob) {
                (job as ExternalJob).startDate?.let { it1 -> findViewById<TextView>(R.id.tv_date_range).text = it1 }
            }
            findViewById<TextView>(R.id.tv_date_range).visibility = View.VISIBLE
        }
        // Overrides the visibility set above, so the config alone decides whether the date row
        // appears.
        findViewById<TextView>(R.id.tv_date_range).visibility = if (ConfigInfo.shouldShowDate()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_time_range).visibility = if (ConfigInfo.shouldShowTime()) View.VISIBLE else View.GONE

        job.orderId?.let {
            findViewById<TextView>(R.id.tv_job_id).text = getString(R.string.apply_job_id) + ": " + it
        }

        findViewById<ProviderJobAddressView>(R.id.provider_job_details_address).setContactButtonVisibility(View.GONE)
        // This activity is the listener, so the two buttons lead to onApplyClick and
        // onExternalJobDeclineClicked.
        findViewById<ProviderJobDetailsBottomButton>(R.id.provider_job_details_bottom_button).setApplyDeclineExternalJobButtons(this, "Apply", "Cancel")

        findViewById<Toolbar>(R.id.toolbar).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        externalJob = job
        // Dismisses the loading dialog shown while the presenter fetched details or while a login
        // ran.
        hideLoading()
    }

    /**
     * success is false here, so onBackPressed closes without returning a result.
     */
    override fun jobCanceled() {
        Toast.makeText(this, "Job canceled", Toast.LENGTH_LONG).show()
        onBackPressed()
    }

    override fun onInterestDeclineClicked() {}

    override fun onDeclineCanceled() {
    }

    override fun onJobAcceptClicked() {
        TODO("not implemented")
    }

    override fun onCheckInClick() {
        TODO("not implemented")
    }

    override fun onEndJobClick() {
        TODO("not implemented")
    }

    override fun onJobDeclinedClicked() {
        TODO("not implemented")
    }

    override fun onInterestRemoveClicked() {
        TODO("not implemented")
    }

    override fun onDecline() {
        TODO("not implemented")
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Declining an external job only closes the screen; nothing is sent to the presenter.
     */
    override fun onExternalJobDeclineClicked() {
        onBackPressed()
    }

    override fun showLoading() {
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Setting success before onBackPressed makes the caller receive RESULT_OK with
     * "successfulApplication".
     */
    override fun navigateBack() {
        Toast.makeText(this, "Applied", Toast.LENGTH_LONG).show()
        findViewById<ProviderJobDetailsBottomButton>(R.id.provider_job_details_bottom_button).visibility = View.GONE
        success = true
        onBackPressed()
    }

    /**
     * The toolbar and back button also route here; the success path calls finish itself after
     * setting the result, while the other path uses default back handling.
     */
    override fun onBackPressed() {
        if(success){
            val intent = Intent()
            intent.putExtra("successfulApplication", true)
            setResult(Activity.RESULT_OK, intent)
            success = false
            finish()
        } else {
            success = false
            super.onBackPressed()
        }
    }

    override fun navigateToMainScreen() {
        Toast.makeText(this, "navigate back", Toast.LENGTH_LONG).show()
    }

    override fun onApplyClick() {
        // Without the "apply" extra, the user first goes through marketplace selection or
        // registration, and the result comes back in onActivityResult under REGISTER_REQUEST_CODE. With it, the
        // presenter applies directly.
        if(!apply) {
            val intent: Intent
            if (Config.getInstance().isMultiMarketplace) {
                intent = Intent(this, SelectMarketplaceActivity::class.java)
            } else {
                intent = Intent(this, RegisterActivity::class.java)
            }
            // SelectMarketplaceActivity hands the bundle on to RegisterActivity.
            val b = Bundle()
            // Each key is added only when its value is non-null, so the receiving screen may find
            // keys missing.
            externalJob?.orderId?.let { b.putLong("orderId", it) }
            externalJob?.jobTitle?.let { b.putString("jobTitle", it) }
            externalJob?.primaryOwnerId?.let { b.putInt("primaryOwnerId", it) }
            intent.putExtra("extraBundle", b)
            startActivityForResult(intent, RegisterActivity.REGISTER_REQUEST_CODE)
        } else {
            externalJob?.let { presenter?.applyForJob(externalJob = it) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK registration result that carries both credentials starts a login; any other
        // result does nothing.
        if (requestCode == RegisterActivity.REGISTER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) return
            if (data.hasExtra("username") && data.hasExtra("password")) {
                if (data.hasExtra("orderId")) {
                    // The default 0 is used if the extra is present but not a long.
                    orderIdToPass = data.getLongExtra("orderId", 0)
                }
                loadingDialog?.show()
                FirebaseEventLogger.logEvent(this, mLoginBaseEvent + "submit_press", null)
                // The string templates turn a missing username or password into the text "null"
                // rather than passing null.
                presenter?.submitLogin("${data.getStringExtra("username")}", "${data.getStringExtra("password")}", this)
            }
        }
    }

    override fun startNavigation(latLng: LatLng) {
        // Opens the destination coordinates in whatever app handles the view intent, e.g. a maps
        // app or browser.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latLng.latitude + "," + latLng.longitude)))
    }

    override fun startRequesterMainActivity(parameter: String, list: List<StratusLocation>) {

        // Closes the login selection screen through its static reference, if set, so going back
        // from the main screen skips it.
        LoginSelectActivity.activityContext?.finish()

        val intent = Intent(this, MainActivity::class.java)
        // The list is copied into an ArrayList because putParcelableArrayListExtra accepts only
        // that type.
        intent.putParcelableArrayListExtra("user_locations", java.util.ArrayList<StratusLocation>(list))
        startActivity(intent)

    }

    override fun startProviderMainActivity(status: Int, isStaffWorker: Boolean, isFirstLogin: Boolean) {
        LoginSelectActivity.activityContext?.finish()

        val intent = Intent(this, ProviderMainActivity::class.java)
        intent.putExtra("user_status", status)
        intent.putExtra("is_staff_worker", isStaffWorker)
        // Passes on the order id from registration so the provider screen receives it, or 0 when
        // none came back.
        intent.putExtra("orderId", orderIdToPass)
        intent.putExtra("is_first_login", isFirstLogin)

        startActivity(intent)
    }

}
