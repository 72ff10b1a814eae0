/*
 * Runs the job search screen and the branch finder end to end against the stub partners.
 * searchFragment logs a worker in, stores the DynamicJS partner settings and attaches a
 * JobSearchFragment to a Robolectric activity with commitNow, so its view exists as soon as it
 * returns. rows lays out the result list tall enough to bind every row and reads each row as
 * name|distance. The first test changes place, query, sort and filters on one fragment in
 * sequence, each step starting from the last. The second test initializes the RGS service and
 * drives BranchPresenter with a recording BranchScreen.
 */
package com.velvotia.serveturelibrary.jobsearch

import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.model.BranchLocation
import com.velvotia.serveturelibrary.jobsearch.model.FilterType
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch
import com.velvotia.serveturelibrary.jobsearch.presenter.BranchPresenter
import com.velvotia.serveturelibrary.jobsearch.presenter.RGSPresenter
import com.velvotia.serveturelibrary.jobsearch.screen.BranchScreen
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.jobsearch.view.JobSearchFragment
import com.velvotia.serveturelibrary.util.DataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JobSearchJobsTest : JobSearchTestBase() {

    /**
     * The point the searches are centred on, at latitude 39.79 and longitude -89.66.
     */
    private fun springfield() = Location("").apply { latitude = 39.79; longitude = -89.66 }

    private fun searchFragment(): JobSearchFragment {
        logInWorker()
        // The DynamicJS partner as ProviderMainPresenter.checkForDynamicJS stores it.
        val partner = initialData.getPartnerInfoForMobilePartnerID(30)
        DataManager.putStringValueWithKey("dyanmic_js_base_url", partner["base_url"] as String)
        DataManager.putStringValueWithKey("dynamic_js_auth", partner["authorization"] as String)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        return JobSearchFragment().also {
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        }
    }

    private fun rows(fragment: JobSearchFragment): List<String> {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.list_search)
        // The exact 20000 px height gives every adapter position a view holder. A row left unbound
        // would make findViewHolderForAdapterPosition return null and the !! below throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.adapter!!.itemCount).map { position ->
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView as ViewGroup
            // Each row reads as name and distance text joined by "|", e.g. "Night nurse|8 mi".
            row.findViewById<TextView>(R.id.tv_name).text.toString() + "|" + row.findViewById<TextView>(R.id.tv_distance).text
        }
    }

    @Test
    fun searchNearAPlaceListsThePartnersMatchingJobsWithinTheRadius() {
        val fragment = searchFragment()
        // The query and point are set first, and the address filter change that follows is
        // expected to run the search with them.
        fragment.setSelectedPlace("nurse", springfield())
        fragment.filterModified(FilterType.SEARCH_ADDRESS, null)
        // The Chicago school nurse is beyond the 50 miles searched by default.
        assertEquals(listOf("Night nurse|8 mi"), rows(fragment))

        // An empty search ("All Jobs") lists every job near the place; closest first reorders them.
        fragment.search("All Jobs")
        // Compared as a set because this step does not fix the order. The dash is the distance
        // text of the job lying at the searched point.
        assertEquals(setOf("Delivery driver|-", "Night nurse|8 mi"), rows(fragment).toSet())
        fragment.filterModified(FilterType.CLOSEST, true)
        // A distance of 0 (the job at the searched point) goes last.
        assertEquals(listOf("Night nurse|8 mi", "Delivery driver|-"), rows(fragment))
        // A minimum pay of 20 removes the delivery driver.
        fragment.filterModified(FilterType.PAY, 20)
        assertEquals(listOf("Night nurse|8 mi"), rows(fragment))
        fragment.clearFilters()
        // Clearing the filters brings back both rows of the last search.
        assertEquals(2, rows(fragment).size)
        fragment.search("welder")
        assertEquals(listOf<String>(), rows(fragment))
        // A search with no matches leaves the list empty and shows the no-result view.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.tv_no_result).visibility)
    }

    /**
     * showMessage throws, so any error message fails the test at once. loadBranchList keeps only
     * the latest lists.
     */
    private class Screen : BranchScreen {
        var branches: List<RGSBranch>? = null
        var located: List<BranchLocation>? = null
        var zipAsked = false
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun showMessage(message: String) { throw AssertionError(message) }
        override fun showZipCodeDialog() { zipAsked = true }
        override fun loadBranchList(branchList: ArrayList<RGSBranch>, branchLocationList: ArrayList<BranchLocation>) {
            branches = branchList
            located = branchLocationList
        }
    }

    @Test
    fun branchFinderAsksForAPostalCodeWithoutAPositionAndListsTheBranchesNearIt() {
        RGSServer.initializeRGSService(initialData.apiInfoList)
        // The RGS job search is set up after the service is initialized and before any branch
        // call.
        RGSPresenter(context).initRGSJobSearch()
        val screen = Screen()
        val presenter = BranchPresenter(context).apply { addView(screen) }

        presenter.getBranchesByCoordinates(50)
        // With neither a position nor a postal code, the presenter asks for a postal code instead
        // of loading branches.
        assertTrue(screen.zipAsked)

        presenter.setPostalCode("38103")
        presenter.getBranchesByCoordinates(50)
        // Once a postal code is set, the coordinate search within 50 finds only the Memphis
        // Downtown branch, located at latitude 35.1495 to within 1e-6.
        assertEquals(listOf("Memphis Downtown"), screen.branches!!.map { it.name })
        assertEquals(35.1495, screen.located!!.single().position.latitude, 1e-6)

        // From Memphis, 250 miles reach Nashville too, nearest first.
        presenter.getBranchesByPostalCode(250)
        // The located entries are compared in order, so the nearer Memphis branch must come before
        // Nashville.
        assertEquals(listOf("Memphis Downtown", "Nashville Midtown"), screen.located!!.map { it.title })

        // A ZIP code with a leading zero is searched as typed.
        presenter.setPostalCode("02116")
        presenter.getBranchesByPostalCode(50)
        // "02116" is passed as a String, so its leading zero is kept and the Boston branch is
        // found.
        assertEquals(listOf("Boston Back Bay"), screen.branches!!.map { it.name })
    }
}
