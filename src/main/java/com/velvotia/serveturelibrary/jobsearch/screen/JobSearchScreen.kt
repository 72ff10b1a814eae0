/*
 * Sets the callbacks a job search view gets: job lists, map locations, categories, cities,
 * filters, loading and navigation.
 */
package com.velvotia.serveturelibrary.jobsearch.screen

import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJobLocation
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory
import com.velvotia.serveturelibrary.model.City
import com.velvotia.serveturelibrary.model.StratusLocation

interface JobSearchScreen {
    /**
     * Nearly every method has an empty default body, so an implementer overrides only the calls it
     * handles.
     */
    fun deleteClusters() {}
    fun showBottomSheetLoading() {}
    fun setFooterItem(isFooterNeeded: Boolean) {}

    fun filterList(filteredExternalJobs : ArrayList<BaseJobSearchItem>, markerClicked : Boolean) {}
    fun startProviderMainActivity(
        status: Int,
        isStaffWorker: Boolean,
        isFirstLogin: Boolean
    ) {}
    fun startRequesterMainActivity(
        parameter: String,
        list: List<StratusLocation>
    ) {}

    fun showLoading() {}
    fun hideLoading() {}
    /**
     * This method has no default body, so every implementer must supply it.
     */
    fun setupDynamicFilters(dynamicList : List<DynamicField>)
    fun showMessage(message: String) {}
    /**
     * Like setupDynamicFilters, this has no default body and must be implemented.
     */
    fun setApplyButtonUrl(applyUrl : String)
    fun loadJobsLocation(totalLocationList : ArrayList<ExternalJobLocation>) {}
    /**
     * The list may be null, so implementers must handle a missing job list.
     */
    fun loadJobs(externalJobs : ArrayList<BaseJobSearchItem>?) {}
    fun loadDoses(externalJobs : ArrayList<BaseJobSearchItem>, stillLoad : Boolean) {}
    /**
     * Categories may be null.
     */
    fun loadCategories(categories : ArrayList<BHCategory>?) {}
    fun setAutoCompleteItems(items : List<String>) {}
    fun setCurrentState(state : String?) {}
    /**
     * The city list may be null.
     */
    fun loadCities(cityList : ArrayList<City>?) {}
    fun changeListByClosest(changedListByClosest : ArrayList<BaseJobSearchItem>) {}
    fun showNoResult() {}
    fun saveSearch() {}
    fun showIntercomButton() {}
    fun containsRecruitId() {}
    fun containsPrice() {}
}
