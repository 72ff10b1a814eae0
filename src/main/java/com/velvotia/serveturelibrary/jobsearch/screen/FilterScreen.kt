package com.velvotia.serveturelibrary.jobsearch.screen

import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem

/**
 * What [com.velvotia.serveturelibrary.jobsearch.presenter.FilterPresenter] reports back while it
 * sorts and filters a search result.
 */
interface FilterScreen {
    fun changeListByClosest(changedListByClosest: ArrayList<BaseJobSearchItem>)
    fun changeFilteredList(filteredList: ArrayList<BaseJobSearchItem>)
    fun filterList(filteredExternalJobs: ArrayList<BaseJobSearchItem>, markerClicked: Boolean)
    fun clearRecountedList()
}
