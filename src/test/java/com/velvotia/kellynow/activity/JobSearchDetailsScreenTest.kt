/*
 * Two Robolectric tests of the job details screen, both using PlacelessGeocoder, so any place-name
 * lookup returns no addresses. The first configures a partner app, signs in to the job search
 * servers and stores the token and REST url in DataManager. It then opens job 8001, checks its
 * fields, and checks that Accept starts SelectMarketplaceActivity with the job in extraBundle. The
 * second drives the full main screen: it reveals the search bar, searches, opens a result,
 * applies, and finds the job in the applied list. MainScreen.close runs in finally.
 */
package com.velvotia.kellynow.activity

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.velvotia.kellynow.R
import com.velvotia.kellynow.SipApplication
import com.velvotia.kellynow.provider.MainScreen
import com.velvotia.serveturelibrary.jobsearch.JobSearchTestBase
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHLogin
import com.velvotia.serveturelibrary.jobsearch.server.ServerInitializer
import com.velvotia.serveturelibrary.provider.Worker
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Stand-in for the device's geocoder (Robolectric's waits for a service that never answers): it finds no place. */
@Implements(Geocoder::class)
class PlacelessGeocoder {
    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int): List<Address> = emptyList()
}

/**
 * The class-level Config gives both tests the plain Application and the geocoder shadow; the
 * second test swaps in SipApplication.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class, shadows = [PlacelessGeocoder::class])
class JobSearchDetailsScreenTest : JobSearchTestBase() {

    @Test
    fun aLoggedOutUserSeesTheJobAndTakesItToMarketplaceSelectionToRegister() {
        // A Bullhorn app, signed in to the partner as SplashPresenter does.
        Config.getInstance().initConfig("YOUR_API_TOKEN", null, -1, "archworks", "1", "1", "com.velvotia.archworks")
        ServerInitializer.initializeJobSearchServers(initialData.apiInfoList)
        // blockingFirst waits for the first emission. single() throws unless exactly one answer
        // came, and that answer's body is cast to BHLogin.
        val login = ServerInitializer.authenticateJobSearchServers(initialData.apiInfoList).blockingFirst().single().body() as BHLogin
        DataManager.putStringValueWithKey("BHToken", login.bhRestToken)
        DataManager.putStringValueWithKey("BHRestUrl", login.restUrl)

        // As LoginSelectActivity opens it for a search result.
        val activity = Robolectric.buildActivity(JobSearchDetailsActivity::class.java,
            Intent(context, JobSearchDetailsActivity::class.java).putExtra("externalJobId", 8001L)).setup().get()
        // Checked straight after setup() with no waiting, so the job must be loaded and bound by
        // the end of resume.
        assertEquals("Machine operator", activity.findViewById<TextView>(R.id.tvJobName).text.toString())
        assertEquals("Pay rate: $19.00", activity.findViewById<TextView>(R.id.tv_pay_rate).text.toString())
        assertEquals("Job ID: 8001", activity.findViewById<TextView>(R.id.tv_job_id).text.toString())
        assertEquals("Run the press line", activity.findViewById<TextView>(R.id.tv_description).text.toString())

        activity.findViewById<android.view.View>(R.id.accept_job_buttons_accept).performClick()
        // The marketplace list has several entries; the chosen one's registration gets the job.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SelectMarketplaceActivity::class.java.name, next.component!!.className)
        // The job travels in a nested bundle, not as top-level extras.
        val bundle = next.getBundleExtra("extraBundle")!!
        assertEquals(8001L, bundle.getLong("orderId"))
        assertEquals("Machine operator", bundle.getString("jobTitle"))
    }

    /**
     * Reads the given view's text in each attached child row, so it reflects what is laid out now,
     * not the adapter's full data.
     */
    private fun titles(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    @org.robolectric.annotation.Config(application = SipApplication::class)
    fun theWorkerOpensAResultOfTheSearchBarAppliesAndFindsItInTheAppliedList() {
        // The screen is closed in finally, even when an assertion fails.
        val main = MainScreen.open().get()
        try {
            // The search bar shows once the worker moves between the tabs; then the applied list of the Available tab.
            val pager = main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.main_view_pager)
            pager.currentItem = 2
            pager.currentItem = 0
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.search_bar_container).visibility)
            main.findViewById<View>(R.id.btn_interest).performClick()
            main.findViewById<TabLayout>(R.id.tab_interest_type).getTabAt(1)!!.select()
            val field = main.findViewById<AutoCompleteTextView>(R.id.et_search)
            field.requestFocus()
            org.robolectric.shadows.ShadowLooper.idleMainLooper() // the search opens
            field.setText("night nurse")
            // IME_ACTION_DONE submits the query the way the keyboard's done key would.
            field.onEditorAction(EditorInfo.IME_ACTION_DONE)
            val results = main.findViewById<RecyclerView>(R.id.list_search)
            // Waits until the laid-out titles are exactly that one entry.
            Worker.waitFor { titles(results, R.id.tv_name) == listOf("Night nurse") }

            while (shadowOf(main).nextStartedActivity != null); // what the start itself opened
            // With earlier starts drained, MainScreen.nextStarted gives the details intent this
            // tap fires, and that intent is built into a real activity.
            results.getChildAt(0).performClick()
            val details = Robolectric.buildActivity(JobSearchDetailsActivity::class.java, MainScreen.nextStarted(main)).setup().get()
            assertEquals("Night nurse", details.findViewById<TextView>(R.id.tvJobName).text.toString())
            assertEquals("Job ID: 6002", details.findViewById<TextView>(R.id.tv_job_id).text.toString())
            results.adapter!!.notifyDataSetChanged() // the list is bound again on return
            Worker.waitFor { titles(results, R.id.tv_name) == listOf("Night nurse") }

            // Until the worker's profile has come, applying asks to try again.
            Worker.waitFor { details.findViewById<View>(R.id.accept_job_buttons_accept).performClick(); details.isFinishing }
            main.onBackPressed()
            val applied = main.findViewById<RecyclerView>(R.id.recycler)
            // The applied job is expected as the only row, with its title in the session_language
            // view.
            Worker.waitFor { titles(applied, R.id.session_language) == listOf("Night nurse") }
        } finally {
            // Runs even after a failure, so later tests do not inherit this screen.
            MainScreen.close()
        }
    }
}
