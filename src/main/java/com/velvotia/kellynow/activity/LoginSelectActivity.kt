/*
 * Runs a pre-login screen that combines the login and apply buttons with an embedded job search.
 * onCreate registers the activity as the presenter's view and wires the click listeners. It reads
 * the "app_settings" JSON to decide whether the apply button shows, builds a JobSearchFragment and
 * asks the fused location client for the last known location. Focusing the search field swaps
 * between two ConstraintSet layouts, tracked by default_, and adds the fragment. A history
 * overlay, tracked by historyOpened, can sit on top of either layout. Credentials returned from
 * registration are passed to presenter.submitLogin, and Places results replace currentLocation and
 * reload jobs for that point.
 */
package com.velvotia.kellynow.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Parcelable
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.Log
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.MapsInitializer
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.gson.Gson
import com.velvotia.kellynow.R
import com.velvotia.kellynow.accessories.BaseActivity
import com.velvotia.kellynow.fragment.HistoryFragment
import com.velvotia.kellynow.provider.activity.ProviderMainActivity
import com.velvotia.kellynow.provider.activity.registration.RegisterActivity
import com.velvotia.kellynow.requester.activity.MainActivity
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJobSearchHistory
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSExternalJob
import com.velvotia.serveturelibrary.jobsearch.presenter.LoginSelectPresenter
import com.velvotia.serveturelibrary.jobsearch.screen.JobSearchScreen
import com.velvotia.serveturelibrary.jobsearch.screen.MainSearchScreen
import com.velvotia.serveturelibrary.jobsearch.util.fadeIn
import com.velvotia.serveturelibrary.jobsearch.util.fadeOut
import com.velvotia.serveturelibrary.jobsearch.util.JobSearchUtils
import com.velvotia.serveturelibrary.jobsearch.view.JobSearchFragment
import com.velvotia.serveturelibrary.model.StratusLocation
import com.velvotia.serveturelibrary.model.response.ConfigInfo
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.asVisibility
import com.velvotia.serveturelibrary.util.FirebaseEventLogger
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.LocationUtil
import com.velvotia.serveturelibrary.util.ViewUtil

import io.intercom.android.sdk.Intercom

import kotlinx.android.synthetic.main.activity_login_select.*

import java.util.Arrays

/**
 * Serves as the view for LoginSelectPresenter, the host screen for JobSearchFragment callbacks and
 * the listener for the permission rationale dialog.
 */
class LoginSelectActivity : BaseActivity(), MainSearchScreen, View.OnClickListener, JobSearchScreen, ViewUtil.DialogChoiceListener {

    /**
     * Request code passed by requestPermissions and matched in onRequestPermissionsResult.
     */
    private val PERMISSION_REQUESTS = 150
    /**
     * Request code for the Places autocomplete screen, matched in onActivityResult.
     */
    private val AUTOCOMPLETE_REQUEST_CODE = 101
    /**
     * True while the default layout is shown and false in search mode; only updateView() flips it,
     * and onBackPressed and the focus listener read it.
     */
    private var default_ = true
    private var et_search: AutoCompleteTextView? = null
    private var iv_search: ImageView? = null
    /**
     * Prefix for Firebase event names, giving for example "login_registration_press" and
     * "login_submit_press".
     */
    private val mLoginBaseEvent = "login_"
    /**
     * Fade duration in milliseconds for the search icon, title and close button.
     */
    private val fadeTime: Long = 500
    /**
     * Set from the last known location only while still null, and replaced by a Places result; it
     * is sent to branch search and returned by getMyCurrentLocation.
     */
    private var currentLocation: Location? = null
    /**
     * Only ever cleared, by setUserLocation.
     */
    private var centerLocation: Location? = null
    /**
     * The first last-known location, used as the default argument of setUserLocation.
     */
    private var defaultLocation: Location? = null
    private var jobSearchFragment: JobSearchFragment? = null
    private var presenter: LoginSelectPresenter? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private val LOCATION_PERSMISSION = 1
    private var tv_search: TextView? = null
    /**
     * Set while the history overlay is open, so that back closes the overlay first.
     */
    private var historyOpened: Boolean = false
    private var btn_close_search: ImageButton? = null
    /**
     * A nonzero value lets the search field enter search mode without location permission or
     * location services.
     */
    private var zipCode: Int = 0
    /**
     * Reapplied to the apply button whenever closeHistory restores the main content.
     */
    private var applyButtonVisible: Boolean = true
    /**
     * Order id from the registration result, forwarded to ProviderMainActivity as "orderId"; it
     * stays 0 when the result has none.
     */
    private var orderIdToPass: Long = 0
    /**
     * When the presenter supplies it, the apply button opens this URL in a web view instead of
     * starting registration.
     */
    private var applyUrl: String? = null
    private var firstTimeRun: Boolean = true

    /**
     * Holds a static reference to the most recently created instance; the start*MainActivity
     * callbacks finish the screen through it.
     */
    companion object {
        var activityContext: Activity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_select)

        // Stored before anything else so the start*MainActivity callbacks can finish this screen.
        activityContext = this

        // The presenter gets this activity both as a constructor argument and through addView.
        presenter=LoginSelectPresenter(this,this.application).apply {
            this.addView(this@LoginSelectActivity)
        }

        // Only a warning dialog appears when location services are off; setup continues either
        // way.
        if(!LocationUtil.checkLocationServices(this)){
            LocationUtil.showLocationServicesNotEnabledDialog(this)
        }

        // A failure to initialize Maps is only printed, and the screen still loads.
        try {
            MapsInitializer.initialize(applicationContext)
        }
        catch(e: Exception){ e.printStackTrace() }

        //create loading dialog
        loadingDialog=ViewUtil.createLoadingDialogWithText(this)

        val primaryColor = ContextCompat.getColor(this, R.color.brown)

        val secondaryPrimaryColor = ContextCompat.getColor(this, R.color.brown)

        JobSearchUtils.setStatusBarGradient(this, primaryColor, secondaryPrimaryColor)

        btn_close_search = findViewById(R.id.btn_close_search)

        tv_search = findViewById(R.id.tv_search)

        et_search = findViewById(R.id.et_search)

        iv_search = findViewById(R.id.iv_search)

        btn_login.setOnClickListener(this)

        btn_apply.setOnClickListener(this)

        btn_close_search?.setOnClickListener(this)

        activity_login_select.setOnClickListener(this)

        container_history.setOnClickListener(this)

        searchEditHandling()

        // The branch search entry is shown only when the app id resolves to AppName.staffmark.
        if (AppConfig.getAppName(Config.getInstance().getAppId()) != AppName.staffmark) {
            container_branch_search.visibility = View.GONE
        }
        else {
            container_branch_search.visibility = View.VISIBLE

            container_branch_search.setOnClickListener(this)
        }

        tv_search?.text = LanguageManager.getInstance().getString("js_js")

        try {
            // For example, content {"apply_button": false} hides the apply button, and null or
            // empty content keeps it visible. A missing key or a non-boolean value throws on the
            // cast, which the catch below only logs, so the visibility update is skipped.
            val appSettingsContent = Config.getInstance().defaultInitialDataResponse.getGeneralName("app_settings")?.data_content

            val gson = Gson()

            val map: HashMap<String, Boolean>? = gson.fromJson(appSettingsContent, HashMap::class.java) as HashMap<String, Boolean>?

            if ((appSettingsContent != null) && (appSettingsContent.isNotEmpty())) applyButtonVisible = (map?.get("apply_button") as Boolean)
                else applyButtonVisible = true

            btn_apply.visibility = applyButtonVisible.asVisibility()

        }
        catch (e: Exception){
            Log.e("javaClass",e.message.toString())
        }


        // On the first run this shows the permission rationale dialog, whose OK button leads to
        // requestPermissions.
        isFirstTimeRun()

        if (ConfigInfo.isDynamicJSEnabled()) {
            Log.d("","")
        }

        // Inside apply, a bare et_search would be the fragment's synthetic view (null until it has one).
        jobSearchFragment = JobSearchFragment().apply{
            this.setCustomColors(this@LoginSelectActivity.et_search, ContextCompat.getColor(this@LoginSelectActivity, R.color.js_primary),
                    ContextCompat.getColor(this@LoginSelectActivity, R.color.claret),
                    ContextCompat.getColor(this@LoginSelectActivity, R.color.js_primary_10),
                    ContextCompat.getColor(this@LoginSelectActivity, R.color.js_primary))
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Without either location permission onCreate stops here; this is the last step, so only
        // the last-location lookup is skipped. Location then arrives through
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return
        }

        // The null check keeps a location that a Places result set before this callback from being
        // replaced.
        fusedLocationClient.getLastLocation().addOnSuccessListener { location ->
            if (currentLocation == null) {
                currentLocation = location
                defaultLocation = location

                presenter?.setCurrentLocation(location)
            }
        }
    }

    /**
     * The apply block runs on the argument itself, reading each value from the same object and
     * writing it back. The returned item is therefore the instance that was passed in, not a new
     * object.
     */
    private fun createRGSBaseJobSearchItem(baseJobSearchItem: BaseJobSearchItem): BaseJobSearchItem {

        return baseJobSearchItem.apply {
            this.payRate = baseJobSearchItem.payRate
            this.setMunicipality(baseJobSearchItem.municipality)
            this.setPostalCode(baseJobSearchItem.postalCode)
            this.jobTitle = baseJobSearchItem.jobTitle
            this.setDescription(baseJobSearchItem.jobDescription)
            this.startDate = baseJobSearchItem.startDate
            this.setOrderId(baseJobSearchItem.orderId)
            this.setBrandCode(baseJobSearchItem.brandCode)
            this.setLatLong(baseJobSearchItem.latLong)
            this.primaryOwnerId = baseJobSearchItem.primaryOwnerId
            this.setRGSDepartment(baseJobSearchItem.getRGSDepartment())
        }
    }

    override fun onDestroy() {
        // The identity check keeps a newer instance's reference from being cleared when an older
        // instance is destroyed.
        if (activityContext === this) activityContext = null
        super.onDestroy()
    }

    /**
     * Makes the pay container visible when it is not already shown; repeated calls have no further
     * effect.
     */
    override fun containsPrice() {
        if(container_pay!=null)
            if(!container_pay.isShown)
                container_pay?.visibility=View.VISIBLE
    }

    /**
     * Same pattern as containsPrice, for the recruit id container.
     */
    override fun containsRecruitId() {
        if(container_recruit_id!=null)
            if(!container_recruit_id.isShown)
                container_recruit_id?.visibility=View.VISIBLE
    }

    override fun saveSearch() {
        // The presenter stores the current text of the search field as a search entry.
        presenter?.saveSearch(et_search?.text.toString())
    }

    override fun showLoading() {
        this.loadingDialog?.show()
    }

    override fun hideLoading() {
        this.loadingDialog?.dismiss()
    }

    override fun showMessage(message: String) {
        Toast.makeText(this@LoginSelectActivity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Dispatches on the view id. A click on the root layout, or on any id not listed, matches no
     * branch and does nothing.
     */
    override fun onClick(p0: View?) {
        when(p0?.id)
        {
            R.id.btn_login->startLogin(this)
            R.id.btn_close_search->clearButtonClick()
            R.id.container_branch_search->startBranchSearchActivity()
            R.id.container_history->searchForHistoryItem()
            // Logs the press, then opens the URL from setApplyButtonUrl if one was set, and
            // otherwise starts registration.
            R.id.btn_apply->{
                FirebaseEventLogger.logEvent(this, mLoginBaseEvent + "registration_press", null)

                if(applyUrl != null) {
                    showFlyoverWebView(this.applyUrl!!, getString(R.string.login_select_apply), miniMode = false, password = false)
                }
                else {
                    startRegistration()
                }
            }
        }
    }

    private fun clearButtonClick(){
        et_search?.text?.clear()
        // An empty query resets the fragment's results.
        jobSearchFragment?.search("")
    }

    /**
     * Back unwinds one level at a time: first the history overlay, then search mode through
     * updateView, and only from the default layout does it leave the activity.
     */
    override fun onBackPressed() {
        if(historyOpened)
            closeHistory()
        else if(!default_) {
            updateView()
        }
        else {
            super.onBackPressed()
        }
    }

    private fun startBranchSearchActivity() {
        val intent = Intent(this, BranchSearchActivity::class.java)
        // currentLocation can still be null here when no location has been obtained.
        intent.putExtra("current_location", currentLocation)
        startActivity(intent)
    }

    fun getHistoryList(): ArrayList<ExternalJobSearchHistory>? {
        // Returns null when no presenter exists.
        return presenter?.getHistoryList()
    }

    /**
     * Called without an argument, this restores the first last-known location. Every call also
     * clears centerLocation.
     */
    private fun setUserLocation(location: Location? = defaultLocation) {
        centerLocation = null
        currentLocation = location
    }

    private fun searchForHistoryItem() {

        // A new HistoryFragment is added on top of frame_layout_history with a back stack entry,
        // which closeHistory later pops.
        supportFragmentManager.beginTransaction().addToBackStack(HistoryFragment().toString())
                .add(R.id.frame_layout_history, HistoryFragment()).commit();

        // Hides the history entry point, the content and the login and apply buttons so the
        // overlay stands alone. It then hides the keyboard and marks history as open.
        container_history.visibility=View.GONE

        if(container_content.visibility == View.VISIBLE)
            container_content.visibility = View.GONE

        if(btn_apply.visibility == View.VISIBLE)
            btn_apply.visibility = View.GONE


        if(btn_login.visibility == View.VISIBLE)
            btn_login.visibility = View.GONE


        JobSearchUtils.hideKeyboard(et_search, this)
        historyOpened = true
    }

    private fun closeHistory() {
        // Login, apply and content come back only if the presenter still has a search list. The
        // history entry point always returns.
        if(presenter!=null && presenter?.getSearchList()!=null) {
            btn_login.visibility = View.VISIBLE

            btn_apply.visibility = applyButtonVisible.asVisibility()

            container_content.visibility = View.VISIBLE
        }
        container_history.visibility=View.VISIBLE

        historyOpened = false
        // Pops the top back stack entry, whatever it is. When updateView leaves search mode with
        // no history open, this removes the JobSearchFragment transaction.
        supportFragmentManager.popBackStack()
    }

    /**
     * REGISTER_REQUEST_CODE is the request code onActivityResult checks for credentials. Both the marketplace and
     * registration paths report back under it.
     */
    private fun startRegistration() {
        // A multi-marketplace config routes through marketplace selection first.
        if (Config.getInstance().isMultiMarketplace)
            startActivityForResult(Intent(this, SelectMarketplaceActivity::class.java), RegisterActivity.REGISTER_REQUEST_CODE)
        else
            startActivityForResult(Intent(this, RegisterActivity::class.java), RegisterActivity.REGISTER_REQUEST_CODE)
    }

    private fun searchEditHandling(){
        // Reacts only when focus is gained in the default layout. With location permission and
        // services on, or a nonzero zipCode, it enters search mode.
        et_search?.setOnFocusChangeListener { p0, hasFocus ->
            if(hasFocus && default_){
                if((LocationUtil.checkLocationPermission(context) && LocationUtil.checkLocationServices(context))
                        || zipCode != 0){
                    updateView()
                }
                else if(DataManager.stringValueWithKey("BHRestUrl") == null || DataManager.stringValueWithKey("BHRestUrl") == ""){
                    showMessage(LanguageManager.getInstance().getString("js_wait"))
                    JobSearchUtils.hideKeyboard(et_search, this@LoginSelectActivity)
                }
            }
        }
    }

    /**
     * Toggles between the two layouts. Entering search mode only swaps constraints.
     */
    private fun updateView() {
        if(default_) {
            default_ = false
            updateView(R.layout.activity_login_select_search)
            JobSearchUtils.hideKeyboard(et_search, this)
        }
        else {
            // Leaving search mode clears the field and closes history, which also pops the search
            // fragment. It then cancels and clears the presenter's work before restoring the
            // default constraints.
            default_ = true
            et_search?.clearFocus()
            et_search?.setText("", TextView.BufferType.EDITABLE)
            closeHistory()
            // Cancelling comes before the lists are deleted and cleared, and closeHistory above
            // still sees the old search list, so the main content is restored.
            presenter?.setCancel(true)
            presenter?.deleteSearchList()
            presenter?.clearLists()
            updateView(R.layout.activity_login_select)
            JobSearchUtils.hideKeyboard(et_search, this)
        }
    }

    /**
     * Copies the constraints of the given layout resource onto the root layout and starts a 1000
     * ms bounds transition. It then adjusts the search header views for the target mode.
     */
    private fun updateView(layoutId: Int) {
            val constraintSet = ConstraintSet()

            constraintSet.clone(this, layoutId)

            constraintSet.applyTo(activity_login_select)

            val changeBounds = ChangeBounds().apply {
                this.interpolator = OvershootInterpolator()
                this.interpolator = AnticipateOvershootInterpolator(1f)
                this.duration = 1000
            }

            TransitionManager.beginDelayedTransition(activity_login_select, changeBounds)

            // In search mode the search icon fades out, the close button fades in and the title is
            // emptied, with its drawable removed.
            if(layoutId == R.layout.activity_login_select_search) {
                val ivDisposable = iv_search?.fadeOut(fadeTime)
                ivDisposable?.subscribe()
                val bcDisposable = btn_close_search?.fadeIn(fadeTime)
                bcDisposable?.subscribe()
                et_search?.hint="All Jobs"
                tv_search?.text=""
                tv_search?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                // The fragment is added to container_js only once, with a back stack entry and a
                // commit that tolerates saved state. On later entries a literal "All Jobs" text is
                // turned back into the hint.
                jobSearchFragment?.apply {
                    if(!this.isAdded) {
                        supportFragmentManager.beginTransaction().addToBackStack(JobSearchFragment::class.java.toString())
                                .add(R.id.container_js, this).commitAllowingStateLoss()
                    }
                    else {
                        if(et_search?.text.toString() == "All Jobs") {
                            et_search?.setText("")
                            et_search?.hint = "All Jobs"
                        }
                    }
                }

            }else{
                // Back in the default layout the title, its search icon and the search icon view
                // fade in, and the close button fades out.
                val tvDisposable = tv_search?.fadeIn(fadeTime)
                tvDisposable?.subscribe()
                val ivDisposable = iv_search?.fadeIn(fadeTime)
                ivDisposable?.subscribe()
                tv_search?.text = LanguageManager.getInstance().getString("js_js")
                tv_search?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0)
                val bcDisposable = btn_close_search?.fadeOut(fadeTime)
                bcDisposable?.subscribe()
                JobSearchUtils.hideKeyboard(et_search, this)
                et_search?.hint=""
            }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result is checked. In requestPermissions that entry is
        // ACCESS_FINE_LOCATION, so the calendar and storage results do not matter here.
        if (requestCode == PERMISSION_REQUESTS) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (currentLocation == null && LocationUtil.checkLocationPermission(this)) {
                    // Runs only if no location exists yet. Unlike onCreate, the listener itself
                    // has no null check, so it assigns whatever it receives, possibly null.
                    fusedLocationClient.lastLocation.addOnSuccessListener { location : Location? ->
                        currentLocation = location
                        defaultLocation = location

                        presenter?.setCurrentLocation(location)
                    }
                }
            }
        }
    }

    /**
     * Called with a chosen history entry. It fills the field, maps "All Jobs" to an empty query
     * and closes the overlay.
     */
    fun searchForHistoryItem(searchHistory: ExternalJobSearchHistory) {
        et_search?.setText(searchHistory.searchText, TextView.BufferType.EDITABLE)
        if(searchHistory.searchText == "All Jobs")
            jobSearchFragment?.search("")
        else
            jobSearchFragment?.search(searchHistory.searchText)
        closeHistory()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A login is submitted only for RESULT_OK with both "username" and "password" extras;
        // "orderId" is optional. Any other result is ignored.
        if(requestCode == RegisterActivity.REGISTER_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                if(data!=null){
                    if(data.hasExtra("username") && data.hasExtra("password")){
                        if(data.hasExtra("orderId"))
                            orderIdToPass = data.getLongExtra("orderId", 0)

                        FirebaseEventLogger.logEvent(this, mLoginBaseEvent + "submit_press", null)
                        presenter?.submitLogin(data.getStringExtra("username").toString(),
                                data.getStringExtra("password").toString(), this)
                    }
                }
            }
        }else if(requestCode == AUTOCOMPLETE_REQUEST_CODE){
            // A place without coordinates is ignored. Otherwise a Location with an empty provider
            // name carries its latitude and longitude.
            if(resultCode == Activity.RESULT_OK && data != null){
                val place = Autocomplete.getPlaceFromIntent(data)

                var location = Location("")

                if(place.latLng!=null){
                    location.latitude = place.latLng?.latitude!!
                    location.longitude = place.latLng?.longitude!!

                    // The new point goes to the presenter, the presenter's lists are cleared and
                    // setUserLocation clears centerLocation. The fragment then reloads jobs for
                    // that point.
                    currentLocation = location

                    presenter?.setCurrentLocation(location)

                    if(et_search?.text?.length == 0)
                        et_search?.hint = "All Jobs"

                    presenter?.clearRecountedList()
                    presenter?.clearLists()

                    setUserLocation(currentLocation)

                    jobSearchFragment?.getJobsByLocation(location)
                }

            }
        }
    }

    /**
     * Finishes the stored instance, normally this one, then opens the requester main screen with
     * the user's locations as a parcelable list.
     */
    override fun startRequesterMainActivity(parameter: String, list: List<StratusLocation>) {
        activityContext?.finish()
        var intent = Intent(this, MainActivity::class.java).apply {
            this.putParcelableArrayListExtra("user_locations", ArrayList(list))
        }
        startActivity(intent)
    }

    /**
     * Finishes the stored instance and opens the provider main screen with the login status flags
     * and the order id from registration.
     */
    override fun startProviderMainActivity(status: Int, isStaffWorker: Boolean, isFirstLogin: Boolean) {
        activityContext?.finish()
        var intent = Intent(this, ProviderMainActivity::class.java).apply {
            this.putExtra("user_status", status)
            this.putExtra("is_staff_worker", isStaffWorker)
            this.putExtra("is_first_login", isFirstLogin)
            this.putExtra("orderId", orderIdToPass)
        }
        startActivity(intent)
    }

    /**
     * Shows the Intercom button and opens the messenger when it is tapped.
     */
    override fun showIntercomButton() {
        intercomBtn.visibility = View.VISIBLE

        intercomBtn.setOnClickListener {
            Intercom.client().displayMessenger()
        }
    }

    /**
     * Stored for the apply button branch in onClick.
     */
    override fun setApplyButtonUrl(applyUrl: String) {
        this.applyUrl = applyUrl
    }

    override fun setupDynamicFilters(dynamicList: List<DynamicField>) {
    }

    /**
     * The skills become the autocomplete suggestions of the search field.
     */
    override fun setSkillList(skills: List<String>) {
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, skills).apply {
            et_search?.setAdapter(this)
        }
    }

    override fun showLoadingBar() {
    }

    override fun hideLoadingBar() {
    }

    override fun showSearchBar() {
        container_search.visibility = View.VISIBLE
    }

    override fun hideSearchBar() {
        container_search.visibility = View.GONE
    }

    /**
     * Clears the field and the fragment's filters, stops its tasks and pops the top back stack
     * entry.
     */
    override fun closeSearchMode() {
        showSearchBar()

        et_search?.clearFocus()

        et_search?.setText("")

        et_search?.hint = ""

        jobSearchFragment?.clearFilters()

        jobSearchFragment?.stopTasks()

        supportFragmentManager.popBackStack()
    }

    override fun startJobSearchDetailsActivity(item: BaseJobSearchItem) {
        var intent = Intent(this, JobSearchDetailsActivity::class.java)

        // RGS jobs pass the whole item as a Parcelable under "rgsJob". Other jobs pass only the
        // order id, converted with toLong(), under "externalJobId", and pass nothing when it is
        // null.
        if (item is RGSExternalJob) {
            val rgsJobSearchItem = createRGSBaseJobSearchItem(item)

            intent.putExtra("rgsJob", rgsJobSearchItem as Parcelable)
        }
        else {
            val orderId = item.orderId

            if (orderId != null) intent.putExtra("externalJobId", orderId.toLong())
        }

        startActivity(intent)
    }

    override fun onOkClicked() {
        // The OK button of the first-run rationale dialog leads here.
        requestPermissions()
    }

    override fun onCancelClicked() {
    }

    private fun isFirstTimeRun() {
        // Reads "firsttimerun" from the "velvotia-android" preferences, defaulting to true. The
        // false value is written through DataManager.
        val preferences = context.getSharedPreferences("velvotia-android", Context.MODE_PRIVATE)

        firstTimeRun = preferences.getBoolean("firsttimerun", true)

        if (firstTimeRun) {
            ViewUtil.showPermissionRationale(context, this, LanguageManager.getInstance().getString(R.string.welcome_message))

            setFirstTimeToFalse()
        }
    }

    private fun setFirstTimeToFalse() {
        DataManager.putBoolValueWithKey("firsttimerun", false)
    }

    private fun requestPermissions() {
        // The request is made when any of the requested permissions is currently denied.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // All four permissions are requested together; onRequestPermissionsResult reacts only
            // to location.
            ActivityCompat.requestPermissions(this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), PERMISSION_REQUESTS)
        }
    }

    override fun startPlacesActivity() {
        // Coordinates come from LAT_LNG, which onActivityResult needs; the other fields are also
        // requested.
        val fields: MutableList<Place.Field>? = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS)
        // OVERLAY keeps the place search within the current screen
        val searchIntent = fields?.let { Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, it).build(this) }

        // The chosen place is handled in onActivityResult under AUTOCOMPLETE_REQUEST_CODE.
        startActivityForResult(searchIntent, AUTOCOMPLETE_REQUEST_CODE)
    }

    override fun getMyCurrentLocation(): Location? {
        // Returns null until a last-known location or a Places result has been received.
        return currentLocation
    }
}
