/*
 * Holds the hub's state between screens: the geocoded city and postal code of the user's place, a
 * search history stored as JSON through DataManager, and an in-memory result list. addView and
 * removeView swap or drop the screen reference. The login callbacks read that reference when they
 * fire, so nothing reaches a removed view. saveSearch reads the stored history, edits it and
 * writes the whole list back. getHistoryList decodes it. submitLogin hands the credentials to
 * LoginManager and relays its four callbacks to the current screen.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.app.Application
import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJobSearchHistory
import com.velvotia.serveturelibrary.jobsearch.screen.JobSearchScreen
import com.velvotia.serveturelibrary.jobsearch.screen.LoginManagerScreen
import com.velvotia.serveturelibrary.model.StratusLocation
import com.velvotia.serveturelibrary.util.DataManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Presenter of the pre-login hub: the user's place (city and postal code), the search history,
 * the current search results and the log-in after a registration.
 */
class LoginSelectPresenter(private var screen: JobSearchScreen?, private val application: Application) {

    var currentCity: String? = null
    var currentPostalCode: String? = null
    private var currentLocation: Location? = null
    private var cancelled = false
    private val searchList = ArrayList<BaseJobSearchItem>()

    fun addView(view: JobSearchScreen) {
        screen = view
    }

    fun removeView() {
        screen = null
    }

    /** Keeps the place and looks up its city and postal code. */
    fun setCurrentLocation(location: Location?) {
        currentLocation = location
        if (location == null) return
        val address = try {
            // Geocoder works on the calling thread and asks here for at most one address. Any
            // exception becomes a null address.
            Geocoder(application, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        }
        // A failed or empty lookup sets both fields to null. A null location returns earlier and
        // leaves both as they were.
        currentCity = address?.locality
        currentPostalCode = address?.postalCode
    }

    /** The newest search first; the same text searched again moves to the top. */
    fun saveSearch(searchText: String) {
        if (searchText.isBlank()) return
        val history = getHistoryList() ?: ArrayList()
        // The match is exact and case-sensitive, so "Nurse" and "nurse" stay as two entries.
        history.removeAll { it.searchText == searchText }
        // The date is written month/day/year with Locale.US, whatever the device locale.
        history.add(0, ExternalJobSearchHistory(searchText, SimpleDateFormat("MM/dd/yyyy", Locale.US).format(Date())))
        // The whole list is rewritten on each save, and its length has no cap.
        DataManager.putStringValueWithKey(HISTORY_KEY, Gson().toJson(history))
    }

    fun getHistoryList(): ArrayList<ExternalJobSearchHistory>? {
        val json = DataManager.stringValueWithKey(HISTORY_KEY) ?: return null
        return Gson().fromJson(json, object : TypeToken<ArrayList<ExternalJobSearchHistory>>() {}.type)
    }

    /**
     * Returns the live list rather than a copy, so callers' changes show here.
     */
    fun getSearchList(): ArrayList<BaseJobSearchItem>? = searchList

    fun setCancel(cancel: Boolean) {
        cancelled = cancel
    }

    fun deleteSearchList() {
        searchList.clear()
    }

    fun clearLists() {
        // Unlike deleteSearchList and clearRecountedList, this also resets the cancel flag.
        searchList.clear()
        cancelled = false
    }

    fun clearRecountedList() {
        searchList.clear()
    }

    /** The log-in after a registration from the hub. */
    fun submitLogin(username: String, password: String, context: Context) {
        screen?.showLoading()
        LoginManager(object : LoginManagerScreen {
            override fun hideLoading() {
                screen?.hideLoading()
            }

            override fun showMessage(message: String) {
                screen?.showMessage(message)
            }

            override fun startRequesterMainActivity(parameter: String, list: List<StratusLocation>) {
                screen?.startRequesterMainActivity(parameter, list)
            }

            override fun startProviderMainActivity(status: Int, isStaffWorker: Boolean, isFirstLogin: Boolean) {
                screen?.startProviderMainActivity(status, isStaffWorker, isFirstLogin)
            }
        }).submitLogin(username, password, context)
    }

    companion object {
        private const val HISTORY_KEY = "js_search_history"
    }
}
