/*
 * Sets what the main search view must do: open places or job details, report its location, show or
 * hide the search bar and set skills.
 */
package com.velvotia.serveturelibrary.jobsearch.screen

import android.location.Location

import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem

interface MainSearchScreen {
    fun startPlacesActivity()
    fun startJobSearchDetailsActivity(item: BaseJobSearchItem)
    /**
     * Null while the position is unknown.
     */
    fun getMyCurrentLocation() : Location?
    fun showSearchBar()
    fun hideSearchBar()
    /**
     * This is the only method here with an empty default body.
     */
    fun hideKeyBoard() {}
    fun setSkillList(skills: List<String>)
    fun closeSearchMode()
}
