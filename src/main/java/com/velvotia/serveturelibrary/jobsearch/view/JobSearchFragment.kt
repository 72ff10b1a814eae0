/*
 * Runs one search cycle. search sends a request to the active partner, and loadJobs stores the
 * answer in searchList and fills the city, category and title lists. applyFilters then hands
 * searchList and every filter value to FilterPresenter, which answers through filterList or
 * changeListByClosest to fill the adapter and shownList. Filter fields outlive a search, so each
 * new result is filtered the same way until clearFilters resets them. Pending requests sit in one
 * CompositeDisposable that each new search and the view's destruction clear, so a stale search
 * answer never lands on a newer list.
 */
package com.velvotia.serveturelibrary.jobsearch.view

import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.jobsearch.adapter.CategoryAdapter
import com.velvotia.serveturelibrary.jobsearch.adapter.CityAdapter
import com.velvotia.serveturelibrary.jobsearch.adapter.SearchAdapter
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.FilterType
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSSort
import com.velvotia.serveturelibrary.jobsearch.presenter.FilterPresenter
import com.velvotia.serveturelibrary.jobsearch.presenter.RGSPresenter
import com.velvotia.serveturelibrary.jobsearch.screen.FilterScreen
import com.velvotia.serveturelibrary.jobsearch.screen.JobSearchScreen
import com.velvotia.serveturelibrary.jobsearch.screen.MainSearchScreen
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSGetJobsReqestModel
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSServer
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.model.City
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.UserAuth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The job search shown over the pre-login hub and the worker's Available tab: it asks the app's
 * job-search partner (DynamicJS when enabled, RGS for staffmark) for jobs matching the text typed
 * in the host's search field, near the picked place or the user's position, and lists them with
 * the filters of [FilterPresenter] (pay, city, radius, closest first, category, recruit id).
 * The host is told through [MainSearchScreen] (details, autocomplete) and, when it is one,
 * [JobSearchScreen] (loading, messages, history, pay and recruit-id filters).
 */
class JobSearchFragment : Fragment(), JobSearchScreen, FilterScreen,
    SearchAdapter.OnListItemInteractionListener, CityAdapter.OnListItemInteractionListener,
    CategoryAdapter.OnListItemInteractionListener {

    /**
     * These are public so a host can see which panel is open. showList and openFilter keep them in
     * step with the views' visibility.
     */
    var cityListOpened = false
    var categoryListOpened = false
    var filterOpened = false

    /**
     * Belongs to the host, not to this fragment's layout. It stays null until setCustomColors
     * runs.
     */
    private var searchField: AutoCompleteTextView? = null
    private var primaryColor = 0
    private var accentColor = 0

    /**
     * Created in onViewCreated, so it is null before the view exists. Filtering and list mapping
     * are skipped while it is null.
     */
    private var filterPresenter: FilterPresenter? = null
    private var rgsPresenter: RGSPresenter? = null
    private val disposables = CompositeDisposable()

    private val searchAdapter = SearchAdapter(this, false)
    private val cityAdapter = CityAdapter(this)
    private val categoryAdapter = CategoryAdapter(this)

    /** What the partner returned for the last search, and the copies re-measured from a picked city. */
    var searchList = ArrayList<BaseJobSearchItem>()
        private set
    /**
     * Passed to FilterPresenter as its working list. It is emptied on each new result, on
     * clearFilters and when the presenter asks, so copies measured for an older city never mix
     * with new jobs.
     */
    private val recountedList = ArrayList<BaseJobSearchItem>()
    /**
     * The list the adapter shows after filtering. filterList and changeFilteredList replace it
     * with the list they are given, and onViewCreated shows it again when no search is pending.
     */
    var shownList = ArrayList<BaseJobSearchItem>()
        private set

    /**
     * Holds the raw text before trimming. A recreated view, a new location or an address change
     * repeats it.
     */
    private var lastSearch = ""
    /**
     * Set by setSelectedPlace or getJobsByLocation and preferred over the host's position. Only
     * clearFilters clears them.
     */
    private var selectedPlace: String? = null
    private var selectedLocation: Location? = null
    /**
     * Null until setApplyButtonUrl runs. It decides whether the list gets a footer and whether
     * startApplyProcess opens anything.
     */
    private var applyUrl: String? = null

    /**
     * Null means the filter is off. filterModified sets these fields one at a time, and
     * clearFilters resets them all.
     */
    private var filterPay: Int? = null
    private var filterCity: City? = null
    /**
     * Holds the city of the previous filter pass, so applyFilters hands the presenter both cities
     * before updating it. Example: picking Boston after Denver passes filterCity Boston and
     * selectedCity Denver.
     */
    private var selectedCity: City? = null
    /**
     * Also the DynamicJS search radius when a location is known, with DEFAULT_RADIUS when it is
     * null.
     */
    private var filterRadius: Int? = null
    private var filterClosest: Boolean? = null
    private var filterCategory: BHCategory? = null
    private var filterShowRemote: Boolean? = null
    private var filterRecruitId: Int? = null
    private var filterOnlyQualified: Boolean? = null

    /**
     * Wires the host's search field to this fragment. The keyboard action searches only once this
     * listener is attached. lightColor becomes the field background and textColor its text.
     */
    fun setCustomColors(searchField: AutoCompleteTextView?, primaryColor: Int, accentColor: Int, lightColor: Int, textColor: Int) {
        this.searchField = searchField
        this.primaryColor = primaryColor
        this.accentColor = accentColor
        searchField?.setTextColor(textColor)
        searchField?.setBackgroundColor(lightColor)
        // The keyboard's search or done action searches the field's text, and the keyboard's own handling (done closes
        // it) goes on. A host may set its own listener afterwards.
        searchField?.setOnEditorActionListener { field, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) search(field.text.toString())
            false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_job_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter registers this fragment as its FilterScreen, so its answers arrive in
        // filterList and changeFilteredList. onDestroyView unregisters it.
        filterPresenter = FilterPresenter(Geocoder(requireContext()), requireContext()).also { it.addView(this) }
        rgsPresenter = RGSPresenter(requireContext())
        view.findViewById<RecyclerView>(R.id.list_search).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = searchAdapter
        }
        view.findViewById<RecyclerView>(R.id.list_cities).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = cityAdapter
        }
        view.findViewById<RecyclerView>(R.id.list_categories).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = categoryAdapter
        }
        view.findViewById<View>(R.id.btn_filter).setOnClickListener { openFilter() }
        view.findViewById<View>(R.id.tv_filter_city).setOnClickListener { showList(R.id.list_cities, true) }
        view.findViewById<View>(R.id.tv_filter_category).setOnClickListener { showList(R.id.list_categories, true) }
        // Each flip re-filters the current result at once.
        view.findViewById<CompoundButton>(R.id.sw_closest).setOnCheckedChangeListener { _, checked ->
            filterModified(FilterType.CLOSEST, checked)
        }
        // Switching on waits for the qualified ids before filtering; switching off filters at
        // once.
        view.findViewById<CompoundButton>(R.id.sw_qualified).setOnCheckedChangeListener { _, checked ->
            if (checked) filterPresenter?.getQualifiedIds(null) { filterModified(FilterType.ONLY_QUALIFIED, true) }
            else filterModified(FilterType.ONLY_QUALIFIED, false)
        }
        // A search asked for before the view existed runs now.
        if (searchList.isEmpty() && lastSearch.isNotEmpty()) search(lastSearch)
        else filterList(shownList, false)
    }

    /**
     * Pending requests are cancelled first. hideLoading is needed because a disposed request never
     * reaches its own hideLoading, which would leave the host's spinner showing.
     */
    override fun onDestroyView() {
        stopTasks()
        hideLoading()
        filterPresenter?.removeView()
        super.onDestroyView()
    }

    /** Searches the partner for [text]; "" and the "All Jobs" hint both mean every job. */
    fun search(text: String) {
        lastSearch = text
        // Disposing earlier requests first keeps a slower older answer from replacing this one's
        // result.
        stopTasks()
        // Example: "  nurse " is sent as "nurse". "All Jobs" becomes "" and keeps every title.
        val keywords = if (text == "All Jobs") "" else text.trim()
        // A picked place wins over the host's position. With neither, no coordinates or radius go
        // out and no distances are measured.
        val location = selectedLocation ?: (activity as? MainSearchScreen)?.getMyCurrentLocation()
        // Null while no DynamicJS base URL is stored, which moves the choice on to the next
        // branch.
        val dynamicJS = DynamicJSServer.getDynamicJSNetworkInterface()
        // The first matching partner wins: DynamicJS, then RGS for staffmark. Otherwise an empty
        // result runs through loadJobs like any other.
        when {
            dynamicJS != null -> {
                showLoading()
                // A missing or non-numeric employee id becomes 0. Example: with a location and no
                // radius filter, Radius is 50; without a location it is null whatever the filter
                // says.
                val request = DynamicJSGetJobsReqestModel(
                    CandidateId = UserAuth.getUserEmployeeId(context)?.toIntOrNull() ?: 0,
                    Latitude = location?.latitude, Longitude = location?.longitude,
                    Radius = if (location != null) filterRadius ?: DEFAULT_RADIUS else null,
                    ExtraFilters = hashMapOf())
                disposables.add(dynamicJS.getJobs(DataManager.stringValueWithKey("dynamic_js_auth") ?: "", request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        val jobs = response.body()?.orders
                        // A failed status and a body without orders both take the message branch
                        // and load nothing.
                        if (response.isSuccessful && jobs != null) {
                            // The partner has no keyword field: the text is matched against titles here.
                            // Distances are measured here, in miles from the searched point.
                            val from = location?.let { LatLng(it.latitude, it.longitude) }
                            // Example: keywords "nurse" keep "Night Nurse", since case is ignored,
                            // and drop "Driver". Each kept job then gets a distance from
                            // countDistance; the distance is set to null if the presenter is gone
                            // and left as it was when there is no point.
                            loadJobs(ArrayList(jobs.filter { job ->
                                keywords.isEmpty() || job.jobTitle?.contains(keywords, true) == true }
                                .onEach { job -> from?.let { job.distance = filterPresenter?.countDistance(job.latLong, it) } }))
                        } else showMessage(response.message())
                        hideLoading()
                    }, { error -> hideLoading(); showMessage(error.message ?: "") }))
            }
            // RGS is used only when DynamicJS is off and the app is staffmark.
            AppConfig.getAppName(Config.getInstance().appId) == AppName.staffmark -> {
                // Without an RGS service the search ends quietly: no spinner, no message, and the
                // list stays as it was.
                val rgs = RGSServer.getRGSNetworkInterface() ?: return
                showLoading()
                // RGS receives the keywords itself, with an empty state and the default RGSSort of
                // posted date, descending.
                val query = hashMapOf<String, Any?>("keywords" to keywords, "state" to "", "Sort" to listOf(RGSSort()))
                // The stored RGSToken goes in the Authorization header, and the app's brand id
                // goes as brandCode.
                disposables.add(rgs.search(DataManager.stringValueWithKey("RGSToken"), query, Config.getInstance().getBrandId(context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        val jobs = response.body()?.searchResults
                        if (response.isSuccessful && jobs != null) {
                            // Loads whatever RGSPresenter returns for the point, an empty place
                            // string, the jobs and the application brand codes. The codes are an
                            // empty list when there are none.
                            loadJobs(rgsPresenter?.getListWithDistance(location, "", ArrayList<BaseJobSearchItem>(jobs),
                                Config.getInstance().getApplicationBrandCode(context) ?: arrayListOf()))
                            // Called for every successful RGS result, whatever the jobs hold.
                            containsRecruitId()
                        } else showMessage(response.message())
                        hideLoading()
                    }, { error -> hideLoading(); showMessage(error.message ?: "") }))
            }
            else -> loadJobs(arrayListOf())
        }
    }

    /**
     * Keeps the point and repeats the last text there. The point then replaces the host's position
     * in later searches until clearFilters.
     */
    fun getJobsByLocation(location: Location) {
        selectedLocation = location
        search(lastSearch)
    }

    /**
     * Only stores the place. The next search, or a SEARCH_ADDRESS change, uses it.
     */
    fun setSelectedPlace(place: String, location: Location) {
        selectedPlace = place
        selectedLocation = location
    }

    /** Applies one filter change and re-filters the last result; a new place searches again. */
    fun filterModified(type: FilterType, value: Any?) {
        // Each cast throws ClassCastException when value has another type. Null always passes and
        // turns that filter off.
        when (type) {
            FilterType.PAY -> filterPay = value as Int?
            FilterType.CITY -> filterCity = value as City?
            FilterType.RADIUS -> filterRadius = value as Int?
            FilterType.CLOSEST -> filterClosest = value as Boolean?
            FilterType.CATEGORY -> filterCategory = value as BHCategory?
            FilterType.SHOW_REMOTE -> filterShowRemote = value as Boolean?
            FilterType.RECRUIT_ID -> filterRecruitId = value as Int?
            FilterType.ONLY_QUALIFIED -> filterOnlyQualified = value as Boolean?
            FilterType.SEARCH_ADDRESS -> {
                // Searches the picked place's text, or repeats the last text when none was picked.
                // The filters run when the new result arrives, through loadJobs.
                search(selectedPlace ?: lastSearch)
                return
            }
        }
        applyFilters()
    }

    private fun applyFilters() {
        // Nothing happens before onViewCreated has created the presenter.
        val presenter = filterPresenter ?: return
        // The presenter always gets the full result rather than shownList, so loosening a filter
        // brings jobs back.
        presenter.filterList(filterPay, filterCity, filterRadius, filterClosest, filterCategory, searchList,
            recountedList, selectedCity, filterRecruitId, filterOnlyQualified)
        selectedCity = filterCity
    }

    fun clearFilters() {
        filterPay = null; filterCity = null; selectedCity = null; filterRadius = null; filterClosest = null
        filterCategory = null; filterShowRemote = null; filterRecruitId = null; filterOnlyQualified = null
        // Forgets the picked place too, so the next search uses the host's position again.
        selectedPlace = null; selectedLocation = null
        recountedList.clear()
        cityAdapter.setUnselected(City("", null, null))
        // Shows the whole last result straight away, without a filter pass.
        filterList(searchList, false)
    }

    fun stopTasks() {
        // clear() rather than dispose() keeps the same CompositeDisposable accepting later
        // requests.
        disposables.clear()
    }

    fun hideCountryList() = showList(R.id.list_cities, false)

    fun hideCategoryList() = showList(R.id.list_categories, false)

    /** Opens the filter panel, or closes it when it is open. */
    fun openFilter() {
        filterOpened = !filterOpened
        view?.findViewById<View>(R.id.container_filter)?.visibility = if (filterOpened) View.VISIBLE else View.GONE
    }

    private fun showList(id: Int, show: Boolean) {
        // Any id other than the city list counts as the category list.
        if (id == R.id.list_cities) cityListOpened = show else categoryListOpened = show
        view?.findViewById<View>(id)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    // JobSearchScreen

    override fun loadJobs(externalJobs: ArrayList<BaseJobSearchItem>?) {
        // A null result becomes an empty list.
        searchList = externalJobs ?: arrayListOf()
        // Copies measured for the old result are dropped.
        recountedList.clear()
        val presenter = filterPresenter
        if (presenter != null) {
            // Null cities from the presenter are removed before the adapter gets them.
            loadCities(ArrayList(presenter.mapCities(searchList).filterNotNull()))
            loadCategories(presenter.mapCategories(searchList))
            setAutoCompleteItems(presenter.mapTitles(searchList))
        }
        // Example: when every pay rate is null or 0.0 the host is not told. One job at 15.5 calls
        // containsPrice.
        if (searchList.any { (it.payRate ?: 0.0) > 0.0 }) containsPrice()
        // The footer appears only once an apply URL is known.
        setFooterItem(applyUrl != null)
        // Every load asks the host to save the search, even an empty one.
        saveSearch()
        applyFilters()
        // Without a presenter the raw result is shown unfiltered.
        if (presenter == null) filterList(searchList, false)
    }

    override fun loadCities(cityList: ArrayList<City>?) = cityAdapter.setList(cityList ?: arrayListOf())

    override fun loadCategories(categories: ArrayList<BHCategory>?) = categoryAdapter.setList(categories ?: arrayListOf())

    override fun setAutoCompleteItems(items: List<String>) {
        (activity as? MainSearchScreen)?.setSkillList(items)
    }

    override fun setFooterItem(isFooterNeeded: Boolean) = searchAdapter.setFooterItem(isFooterNeeded)

    override fun setupDynamicFilters(dynamicList: List<DynamicField>) {}

    override fun setApplyButtonUrl(applyUrl: String) {
        this.applyUrl = applyUrl
    }

    /**
     * Shows this fragment's spinner and tells the host when it implements JobSearchScreen. Either
     * step is skipped when the view or that host is missing.
     */
    override fun showLoading() {
        view?.findViewById<ProgressBar>(R.id.progress_search)?.visibility = View.VISIBLE
        (activity as? JobSearchScreen)?.showLoading()
    }

    override fun hideLoading() {
        view?.findViewById<ProgressBar>(R.id.progress_search)?.visibility = View.GONE
        (activity as? JobSearchScreen)?.hideLoading()
    }

    override fun showMessage(message: String) {
        (activity as? JobSearchScreen)?.showMessage(message)
    }

    override fun saveSearch() {
        (activity as? JobSearchScreen)?.saveSearch()
    }

    override fun containsPrice() {
        (activity as? JobSearchScreen)?.containsPrice()
    }

    override fun containsRecruitId() {
        (activity as? JobSearchScreen)?.containsRecruitId()
    }

    /**
     * This only shows the text; filterList hides it again for a non-empty list.
     */
    override fun showNoResult() {
        view?.findViewById<TextView>(R.id.tv_no_result)?.visibility = View.VISIBLE
    }

    // FilterScreen (changeListByClosest and filterList are also JobSearchScreen's)

    override fun changeListByClosest(changedListByClosest: ArrayList<BaseJobSearchItem>) = filterList(changedListByClosest, false)

    /**
     * Records the filtered list without redrawing; the adapter changes only through filterList.
     */
    override fun changeFilteredList(filteredList: ArrayList<BaseJobSearchItem>) {
        shownList = filteredList
    }

    /**
     * Keeps the given list itself, not a copy, so its owner's later edits show in shownList too.
     */
    override fun filterList(filteredExternalJobs: ArrayList<BaseJobSearchItem>, markerClicked: Boolean) {
        shownList = filteredExternalJobs
        searchAdapter.setList(filteredExternalJobs)
        view?.findViewById<TextView>(R.id.tv_no_result)?.visibility = if (filteredExternalJobs.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun clearRecountedList() = recountedList.clear()

    // Adapters

    override fun onListItemInteractionListener(item: BaseJobSearchItem) {
        (activity as? MainSearchScreen)?.startJobSearchDetailsActivity(item)
    }

    override fun startApplyProcess() {
        // Does nothing without an apply URL. Otherwise it opens the link with ACTION_VIEW, and
        // startActivity throws ActivityNotFoundException when no app can handle it.
        applyUrl?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }

    override fun onCountryClicked(item: City) {
        hideCountryList()
        // A tap that leaves the city unselected passes null and turns the city filter off.
        filterModified(FilterType.CITY, if (item.selected) item else null)
    }

    override fun onCategoryClicked(item: BHCategory) {
        hideCategoryList()
        // Categories follow the same rule: unselected means the filter is off.
        filterModified(FilterType.CATEGORY, if (item.selected) item else null)
    }

    companion object {
        /** Miles around the searched point when no radius filter is set. */
        const val DEFAULT_RADIUS = 50
    }
}
