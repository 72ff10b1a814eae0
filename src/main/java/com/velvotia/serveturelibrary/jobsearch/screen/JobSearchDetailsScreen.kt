/*
 * Sets the calls that a job detail view must handle: showing a job, loading state, messages,
 * navigation, cancellation and starting the provider or requester main screen.
 */
package com.velvotia.serveturelibrary.jobsearch.screen

import com.google.android.gms.maps.model.LatLng
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.model.StratusLocation

interface JobSearchDetailsScreen {
    fun loadDetails(job: BaseJobSearchItem)
    fun startProviderMainActivity(
        status: Int,
        isStaffWorker: Boolean,
        isFirstLogin: Boolean
    )
    /**
     * Takes a parameter string and the locations for the requester screen.
     */
    fun startRequesterMainActivity(
        parameter: String,
        list: List<StratusLocation>
    )

    fun showLoading()
    fun hideLoading()
    fun showMessage(message: String)
    fun navigateToMainScreen()
    fun navigateBack()
    fun startNavigation(latLng: LatLng)
    fun jobCanceled()
}
