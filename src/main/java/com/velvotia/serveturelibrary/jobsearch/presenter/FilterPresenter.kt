/*
 * Filters, sorts and groups job-search results for a filter screen, and builds the city, category
 * and title choices that screen offers. getQualifiedIds reads the job_search_config filter and
 * stores qualifiedIds, either from the caller or from the user's profile, sometimes through a
 * second mapping request. The "only qualified" step of filterList and returnFilteredList reads
 * those ids. Both methods run a similar chain of city, radius, pay, order id, category, ordering,
 * brand code and qualification steps; filterList only pushes its result to the attached screen,
 * while returnFilteredList also returns it. Network subscriptions live in a CompositeDisposable
 * that removeView clears together with the screen reference.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.velvotia.serveturelibrary.jobsearch.base.BasePresenter
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJob
import com.velvotia.serveturelibrary.jobsearch.model.GetMappedERecruitParam
import com.velvotia.serveturelibrary.jobsearch.model.JobSearchConfig
import com.velvotia.serveturelibrary.jobsearch.model.JobSearchConfigDataContent
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHExternalJob
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSExternalJob
import com.velvotia.serveturelibrary.jobsearch.screen.FilterScreen
import com.velvotia.serveturelibrary.model.City
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.UserAuth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException

/**
 * A null geocoder is allowed; city lookups then keep whatever coordinates the City already holds.
 */
class FilterPresenter(val geocoder: Geocoder?, val context: Context) :
    BasePresenter<FilterScreen> {

    /**
     * Set by addView and cleared by removeView; every screen callback goes through a safe call, so
     * results computed after removeView reach no view.
     */
    private var screen: FilterScreen? = null
    /**
     * Holds both the profile request and the nested mapping request, so removeView disposes
     * whichever is still in flight.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays null until getQualifiedIds stores ids; while null, the qualification step keeps every
     * job.
     */
    private var qualifiedIds: Array<String>? = null

    override fun addView(view: FilterScreen) {
        screen = view
    }

    /**
     * First filter of job_search_config. Its attribute picks the profile field, isExtCode or
     * isLookUp picks how ids are built, and search_field picks the job field compared with
     * qualifiedIds. It is parsed again on each getQualifiedIds call.
     */
    private var jobSearchFilterConfig: JobSearchConfig? = null

    override fun removeView() {
        disposables.clear()
        screen = null
    }

    /**
     * Given ids are stored without calling onSuccess. Otherwise onSuccess runs only after the ids
     * have been built from the profile. If the user is logged out, the attribute is missing or
     * neither flag is set, nothing is called and qualifiedIds keeps its earlier value.
     */
    fun getQualifiedIds(qualifiedIds: Array<String>?, onSuccess: (ids: Array<String>) -> Unit) {
        // Each step uses a safe call, so a missing config entry or an empty filter list leaves the
        // config null.
        jobSearchFilterConfig =
            Gson().fromJson(
                Config.getInstance().defaultInitialDataResponse.getGeneralName(
                    "job_search_config"
                )?.data_content, JobSearchConfigDataContent::class.java
            )?.filters?.firstOrNull()
        if (qualifiedIds != null) this.qualifiedIds = qualifiedIds
        else {
            // Without a login there is no token for the profile request, so the call ends
            // silently.
            if (!UserAuth.isLoggedIn(context)) return
            val authToken = UserAuth.getAuthToken(context)
            val disposableGetProfileInfo =
                Server.getInstance().getProfileInfoRx(authToken, emptyMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Picks the profile attribute whose name matches the configured attribute;
                        // a null config matches only an attribute with a null name.
                        val values =
                            it.body()?.profileInfo?.firstOrNull { configName -> configName.name == jobSearchFilterConfig?.attribute }
                        // The ext_code path needs no second request: the ext_code of each chosen
                        // option becomes an id at once.
                        if (values != null && jobSearchFilterConfig?.isExtCode != null && jobSearchFilterConfig!!.isExtCode) {
                            this.setQualifiedIds(values.choiceList.map { it.ext_code })
                            onSuccess(qualifiedIds ?: arrayOf())
                            return@subscribe
                        } else if (values != null && jobSearchFilterConfig?.isLookUp != null && jobSearchFilterConfig!!.isLookUp) {
                            val attribute = jobSearchFilterConfig?.attribute ?: ""
                            val values_id = values.choiceList.map { choice -> choice.id }
                            val map_action = jobSearchFilterConfig?.map_action ?: ""
                            val disposable =
                                Server.getInstance().getMappedERecruitList(
                                    authToken,
                                    GetMappedERecruitParam(
                                        attribute,
                                        values_id,
                                        map_action
                                    )
                                ).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe {
                                        val mapResult = it.body()
                                        // A missing body or map_result leaves the ids unchanged
                                        // and skips onSuccess.
                                        mapResult?.map_result?.values?.let {
                                            this@FilterPresenter.setQualifiedIds(it)
                                            onSuccess(qualifiedIds ?: arrayOf())
                                        }
                                    }
                            disposables.add(disposable)
                            return@subscribe
                        }
                    }
            this@FilterPresenter.disposables.add(disposableGetProfileInfo)
        }
    }

    /**
     * Copies the ids in iteration order. elementAt reads a List by index, but walks other
     * collections from the start on each call.
     */
    private fun setQualifiedIds(ids: Collection<String>) {
        qualifiedIds =
            Array<String>(ids.size) { index -> ids.elementAt(index) }
    }

    /**
     * Jobs without a municipality map to null, and distinctBy keeps one null at most, so the list
     * can hold a null entry, which sortedBy puts first. For each name, the region and postal code
     * come from the first job. Example: Austin, Boston, Austin and one job with no city give
     * [null, Austin, Boston].
     */
    fun mapCities(externalJobs: ArrayList<BaseJobSearchItem>): ArrayList<City?> {
        return ArrayList<City?>(
            externalJobs.map { job ->
                job.municipality?.let {
                    City(
                        it,
                        job.region,
                        job.postalCode
                    )
                }
            }.distinctBy { it?.name }
                .sortedBy { it?.name })
    }

    /**
     * Gathers the categories of every job and keeps the first category seen for each name, so that
     * category's id is the one that survives.
     */
    fun mapCategories(externalJobs: ArrayList<BaseJobSearchItem>): ArrayList<BHCategory> {
        val categories = mutableListOf<BHCategory>()
        externalJobs.forEach { job ->
            job.categories?.let { categories.addAll(it) }
        }
        return ArrayList(categories.distinctBy { it.name })
    }

    /**
     * Every item must be a BHExternalJob, or the cast throws. Ids are positions before duplicates
     * are removed, so texts A, A, B give ids 0 and 2. A null text becomes an empty-named category.
     */
    fun loadJobCategoriesByCustomText(externalJobs: ArrayList<BaseJobSearchItem>): ArrayList<BHCategory> {
        return ArrayList<BHCategory>(
            externalJobs.mapIndexed { index, externalJob ->
                BHCategory(index, (externalJob as BHExternalJob).customText ?: "", false)
            }.distinctBy { it.name })
    }

    /**
     * Drops jobs without a title and keeps the order in which titles first appear.
     */
    fun mapTitles(externalJobs: ArrayList<BaseJobSearchItem>): List<String> {
        return externalJobs.mapNotNull { job -> job.jobTitle }.distinct()
    }

    private fun orderAlphabetically(externalJobs: ArrayList<ExternalJob>): ArrayList<ExternalJob> {
        return ArrayList(externalJobs.sortedBy { it.jobTitle })
    }

    private fun orderByDefaultDistance(externalJobs: ArrayList<BaseJobSearchItem>): ArrayList<BaseJobSearchItem> {
        return ArrayList(externalJobs.sortedBy { it.distance })
    }

    /**
     * Checked sorts by distance, where sortedBy puts null distances first; unchecked sorts by
     * title. The result goes only to the screen.
     */
    fun orderByClosest(isChecked: Boolean, searchList: ArrayList<BaseJobSearchItem>) {
        val orderedList: ArrayList<BaseJobSearchItem>
        if (isChecked) {
            orderedList = ArrayList(searchList.sortedBy { it.distance })
        } else {
            orderedList = ArrayList(searchList.sortedBy { it.jobTitle })
        }

        screen?.changeListByClosest(orderedList)
    }

    fun filterByDefaultRadius(list: ArrayList<BaseJobSearchItem>): ArrayList<BaseJobSearchItem> {
        // Keeps jobs up to 30; jobs with no distance are dropped, as with any other radius.
        return ArrayList(list.filter { it.distance != null && it.distance!! <= 30 })
    }

    /**
     * The city must match municipality exactly. A non-null filterClosest, even false, sorts by
     * distance. When every filter is null, the same list object is returned, not a copy.
     */
    fun filterSearchResult(
        list: ArrayList<BaseJobSearchItem>,
        filterPay: Int?,
        filterCity: City?,
        filterClosest: Boolean?,
        filterRadius: Int? = null
    ): ArrayList<BaseJobSearchItem> {
        var filteredResult: ArrayList<BaseJobSearchItem> = list

        if (filterCity != null) {
            filteredResult =
                ArrayList(filteredResult.filter { job -> job.municipality == filterCity.name })
        }
        if (filterClosest != null) {
            // Jobs with a distance of 0 go to the end
            filteredResult = ArrayList(filteredResult.sortedWith { first, second ->
                when {
                    // Zero distances go last and the rest ascend; compareValues puts nulls before
                    // numbers. Example: distances 0, 5, null, 2 sort to null, 2, 5, 0.
                    first.distance == 0 && second.distance != 0 -> 1
                    first.distance != 0 && second.distance == 0 -> -1
                    else -> compareValues(first.distance, second.distance)
                }
            })
        }
        if (filterRadius != null) {
            filteredResult = ArrayList(filteredResult.filter { job ->
                job.distance != null
            }.filter { job -> job.distance!! <= filterRadius })
        }

        return filteredResult
    }

    fun filterList(
        filterPay: Int?,
        filterCity: City?,
        filterRadius: Int?,
        filterClosest: Boolean?,
        filterCategory: BHCategory?,
        searchList: ArrayList<BaseJobSearchItem>,
        recountedList: ArrayList<BaseJobSearchItem>,
        selectedCity: City?,
        eRecruitId: Int?,
        filterOnlyQualified: Boolean?
    ) {
        var filteredResult: ArrayList<BaseJobSearchItem> = arrayListOf()

        if (filterCity != null) {
            // When the chosen city is the one already selected, recountedList already holds
            // distances from it. Any other city triggers a recount, which also appends to
            // recountedList.
            if (filterCity.name == selectedCity?.name) {
                filteredResult.addAll(recountedList)
            } else
                filteredResult.addAll(
                    searchListWithSelectedCityDistance(
                        filterCity,
                        searchList,
                        recountedList
                    )
                )
        } else filteredResult.addAll(searchList)

        // Jobs without a distance are dropped, so the radius also removes jobs whose distance
        // could not be counted.
        if (filterRadius != null) filteredResult =
            ArrayList(filteredResult.filter { job ->
                job.distance != null
            }.filter { job -> job.distance!! <= filterRadius })

        // Skipped for the hiredynamics app. Otherwise jobs without pay are dropped, and a pay of
        // 0.0 always passes. With filterPay 15, rates 20, 10, 0.0 and null leave 20 and 0.0.
        if (AppConfig.getAppName(Config.getInstance().appId) != AppName.hiredynamics && filterPay != null) {
            filteredResult = ArrayList(filteredResult.filter { job ->
                job.payRate != null
            }.filter { job -> job.payRate!! >= filterPay || job.payRate == 0.0 })
        }

        // Matches on text, so eRecruitId 12 keeps orderIds such as 312 and 1200.
        if (eRecruitId != null) {
            filteredResult = ArrayList(filteredResult.filter { job ->
                job.orderId != null
            }.filter { job ->
                job.orderId.toString().contains(eRecruitId.toString(), ignoreCase = true)
            })
        }

        val toRemove = arrayListOf<BaseJobSearchItem>()

        // Jobs with null categories are never removed, because let skips them.
        if (filterCategory != null) {
            filteredResult.forEach { externalJob ->
                externalJob.categories?.let {
                    val appName = AppConfig.getAppName(Config.getInstance().appId)
                    // For gospindle, categories match by name; for every other app they match by
                    // id.
                    val category =
                        if (appName == AppName.gospindle) it.firstOrNull { category -> category.name == filterCategory.name } else it.firstOrNull { category -> category.id == filterCategory.id }
                    if (category == null) {
                        toRemove.add(externalJob)
                    }
                }
            }
            // Removal waits until after the forEach, so the list is not changed while it is being
            // iterated.
            filteredResult.removeAll(toRemove)
        }

        // true uses the same zero-last distance order as filterSearchResult; false sorts by title.
        if (filterClosest != null) {
            filteredResult =
                if (filterClosest) ArrayList(filteredResult.sortedWith { first, second ->
                    when {
                        first.distance == 0 && second.distance != 0 -> 1
                        first.distance != 0 && second.distance == 0 -> -1
                        else -> compareValues(first.distance, second.distance)
                    }
                }) else ArrayList(filteredResult.sortedBy { it.jobTitle })
        }

        if (filterOnlyQualified == true) {
            filteredResult = ArrayList(filteredResult.filter { job ->
                val attributeString = (job as? RGSExternalJob)?.extraFieldsForFilters?.get(
                    jobSearchFilterConfig?.search_field
                )
                // Only RGSExternalJob items carry the field; any other job is compared as an empty
                // string. A null qualifiedIds keeps the job.
                qualifiedIds?.contains(attributeString ?: "") ?: true
            })
        }

        // A non-empty brand code list keeps only jobs whose brandCode appears in it.
        val brandIdAndEntityOfSearch = Config.getInstance().getBrandCode(context)
        if (!brandIdAndEntityOfSearch.isNullOrEmpty()) {
            filteredResult =
                getListFilteredByEntityIdAndBrandId(brandIdAndEntityOfSearch, filteredResult)
        }

        // filterList returns nothing, so without an attached screen its result is lost.
        if (screen != null) {
            screen?.changeFilteredList(filteredResult)
            screen?.filterList(filteredResult, false)
        }
    }

    /**
     * Follows filterList with these differences: categories always match by id, the brand step
     * runs before qualification, and only changeFilteredList is called on the screen.
     */
    fun returnFilteredList(
        filterPay: Int?,
        filterCity: City?,
        filterRadius: Int?,
        filterClosest: Boolean?,
        filterShowRemote: Boolean?,
        filterCategory: BHCategory?,
        searchList: ArrayList<BaseJobSearchItem>,
        recountedList: ArrayList<BaseJobSearchItem>,
        selectedCity: City?,
        eRecruitId: Int?,
        filterOnlyQualified: Boolean?
    ): ArrayList<BaseJobSearchItem> {
        var filteredResult: ArrayList<BaseJobSearchItem> = arrayListOf()
        if (filterCity != null) {
            if (filterCity.name == selectedCity?.name) {
                filteredResult.addAll(recountedList)
            } else
                filteredResult.addAll(
                    searchListWithSelectedCityDistance(
                        filterCity,
                        searchList,
                        recountedList
                    )
                )
        } else filteredResult.addAll(searchList)

        // This first pay step keeps jobs without pay, but the pay step further down drops them, so
        // they never survive when filterPay is set.
        if (AppConfig.getAppName(Config.getInstance().appId) != AppName.hiredynamics && filterPay != null) {
            filteredResult = ArrayList(filteredResult.filter { job ->
                job.payRate == null || job.payRate!! >= filterPay || job.payRate == 0.0
            })
        }
        if (filterRadius != null) {
            // Showing remote jobs replaces the list with the whole searchList, undoing the city
            // and earlier pay steps, and applies no radius.
            if (filterShowRemote == true) {
                filteredResult.clear()
                filteredResult.addAll(searchList)
            } else {
                filteredResult = ArrayList(filteredResult.filter { job ->
                    job.distance != null
                }.filter { job -> job.distance!! <= filterRadius })
            }
        }

        if (eRecruitId != null) {
            filteredResult = ArrayList(filteredResult.filter { job ->
                job.orderId != null
            }.filter { job ->
                job.orderId.toString().contains(eRecruitId.toString(), ignoreCase = true)
            })
        }

        if (AppConfig.getAppName(Config.getInstance().appId) != AppName.hiredynamics && filterPay != null) {
            filteredResult = ArrayList(filteredResult.filter { job ->
                job.payRate != null
            }.filter { job -> job.payRate!! >= filterPay || job.payRate == 0.0 })
        }

        val toRemove = arrayListOf<BaseJobSearchItem>()

        if (filterCategory != null) {
            filteredResult.forEach { externalJob ->
                externalJob.categories?.let {
                    val category =
                        it.firstOrNull { category -> category.id == filterCategory.id }
                    if (category == null) {
                        toRemove.add(externalJob)
                    }
                }
            }
            filteredResult.removeAll(toRemove)
        }

        if (filterClosest != null) {
            filteredResult =
                if (filterClosest) ArrayList(filteredResult.sortedWith { first, second ->
                    when {
                        first.distance == 0 && second.distance != 0 -> 1
                        first.distance != 0 && second.distance == 0 -> -1
                        else -> compareValues(first.distance, second.distance)
                    }
                }) else ArrayList(filteredResult.sortedBy { it.jobTitle })
        }

        val brandIdAndEntityOfSearch = Config.getInstance().getBrandCode(context)
        if (!brandIdAndEntityOfSearch.isNullOrEmpty()) {
            filteredResult =
                getListFilteredByEntityIdAndBrandId(brandIdAndEntityOfSearch, filteredResult)
        }

        if (filterOnlyQualified == true) {
            filteredResult = ArrayList(filteredResult.filter { job ->
                val attributeString = (job as? RGSExternalJob)?.extraFieldsForFilters?.get(
                    jobSearchFilterConfig?.search_field
                )
                Log.d("ASD", "${qualifiedIds} - $attributeString - ${qualifiedIds?.contains(attributeString ?: "")}")
                qualifiedIds?.contains(attributeString ?: "") ?: true
            })
        }

        if (screen != null) {
            screen?.changeFilteredList(filteredResult)
        }

        return filteredResult
    }

    /**
     * Uses plain list membership, so a job whose brandCode is null stays only if the list holds a
     * null.
     */
    private fun getListFilteredByEntityIdAndBrandId(
        brandIdAndEntityOfSearch: ArrayList<String>,
        filteredResult: ArrayList<BaseJobSearchItem>
    ): ArrayList<BaseJobSearchItem> {
        return ArrayList<BaseJobSearchItem>(
            filteredResult.filter { job ->
                brandIdAndEntityOfSearch.contains(
                    job.brandCode
                )
            })
    }

    /**
     * Each job is copied, so the jobs in searchList keep their old distances. The copies are
     * appended to both the caller's recountedList and the result. If the loop throws partway, the
     * copies made before the throw are kept.
     */
    private fun searchListWithSelectedCityDistance(
        filterCity: City,
        searchList: ArrayList<BaseJobSearchItem>,
        recountedList: ArrayList<BaseJobSearchItem>
    ): ArrayList<BaseJobSearchItem> {
        val filteredResult = arrayListOf<BaseJobSearchItem>()
        // Clears the screen's recounted list before new copies are added to recountedList.
        screen?.clearRecountedList()
        // A failed geocode leaves the city's stored coordinates in use.
        val localCity = updateCityWithCoordinates(filterCity)
        try {
            // Copies each job with its distance recounted from the selected city
            searchList.forEach { job ->
                val recountedJob = job.copy().apply {
                    this.distance =
                        countDistance(job.latLong, LatLng(localCity.latitude, localCity.longitude))
                }
                recountedList.add(recountedJob)
                filteredResult.add(recountedJob)
            }
        } catch (ex: Exception) {
            Log.d("", "")
        }
        return filteredResult
    }

    /**
     * Returns null when the job has no coordinates. The straight-line distance from
     * Location.distanceTo is turned into miles and truncated: 16093 m gives 9.9997, so 9; anything
     * under 1609 m gives 0, which the closest ordering puts last.
     */
    fun countDistance(jobCoordinates: LatLng?, fromCoordinates: LatLng): Int? {
        if (jobCoordinates == null) return null

        val locationStart = Location("").apply {
            latitude = jobCoordinates.latitude
            longitude = jobCoordinates.longitude
        }

        val locationSelectedCity = Location("").apply {
            latitude = fromCoordinates.latitude
            longitude = fromCoordinates.longitude
        }
        val meters = locationStart.distanceTo(locationSelectedCity)
        // Meters to miles
        return (meters * 0.000621371).toInt()
    }

    /**
     * Writes the coordinates into the given City and returns that same object, so callers holding
     * it see the change.
     */
    private fun updateCityWithCoordinates(city: City): City {
        var latLongList: MutableList<Address>? = null
        try {
            // Name, region and postal code that are known are joined with commas; only the best
            // match is requested.
            latLongList =
                geocoder?.getFromLocationName(listOfNotNull(city.name, city.region, city.postalCode).joinToString(", "), 1)
            // Uses only the first match. With no match, a null geocoder or an IOException, the
            // city comes back unchanged.
            if (latLongList != null && latLongList.size > 0) {
                return city.also { it1 ->
                    it1.latitude = latLongList[0].latitude
                    it1.longitude = latLongList[0].longitude
                }
            }
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return city
    }
}
