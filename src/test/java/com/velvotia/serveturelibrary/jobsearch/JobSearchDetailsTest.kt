/*
 * Drives JobSearchDetailsPresenter against the stub partners, using initialData, context and
 * logInWorker inherited from JobSearchTestBase. A recording Screen turns each callback into a
 * string in events, so assertions check both which callbacks happened and their order. One test
 * signs in to Bullhorn and stores the REST token and URL before fetching details. The other stores
 * DynamicJS partner settings, then walks through applying before the profile exists, loading the
 * profile, applying, applying again and cancelling, and checks the partner's list with myJobs
 * after each step.
 */
package com.velvotia.serveturelibrary.jobsearch

import com.google.android.gms.maps.model.LatLng
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHLogin
import com.velvotia.serveturelibrary.jobsearch.presenter.JobSearchDetailsPresenter
import com.velvotia.serveturelibrary.jobsearch.screen.JobSearchDetailsScreen
import com.velvotia.serveturelibrary.jobsearch.server.ServerInitializer
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSExternalJob
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSServer
import com.velvotia.serveturelibrary.model.StratusLocation
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.UserAuth
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JobSearchDetailsTest : JobSearchTestBase() {

    /**
     * Only loadDetails, showMessage, navigateBack and jobCanceled record anything. The other
     * callbacks are no-ops, so calls to them leave events unchanged.
     */
    private class Screen : JobSearchDetailsScreen {
        val events = mutableListOf<String>()
        var details: BaseJobSearchItem? = null
        override fun loadDetails(job: BaseJobSearchItem) { details = job; events.add("details") }
        override fun startProviderMainActivity(status: Int, isStaffWorker: Boolean, isFirstLogin: Boolean) {}
        override fun startRequesterMainActivity(parameter: String, list: List<StratusLocation>) {}
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun showMessage(message: String) { events.add("message: $message") }
        override fun navigateToMainScreen() {}
        override fun navigateBack() { events.add("back") }
        override fun startNavigation(latLng: LatLng) {}
        override fun jobCanceled() { events.add("canceled") }
    }

    @Test
    fun bullhornJobDetailsAreFetchedWithTheRestTokenOfTheSignIn() {
        // An app without an id of its own counts as archworks, a Bullhorn app.
        Config.getInstance().initConfig("YOUR_API_TOKEN", null, -1, "archworks", "1", "1", "com.velvotia.archworks")
        ServerInitializer.initializeJobSearchServers(initialData.apiInfoList)
        // The sign-in's REST token, stored as SplashPresenter stores it.
        val login = ServerInitializer.authenticateJobSearchServers(initialData.apiInfoList).blockingFirst().single().body() as BHLogin
        DataManager.putStringValueWithKey("BHToken", login.bhRestToken)
        DataManager.putStringValueWithKey("BHRestUrl", login.restUrl)

        val screen = Screen()
        // The events are checked straight after getDetails returns, so the details must be
        // delivered during that call: one "details" entry and no message.
        JobSearchDetailsPresenter(context).apply { addView(screen) }.getDetails(8001)
        assertEquals(listOf("details"), screen.events)
        assertEquals("Machine operator", screen.details!!.jobTitle)
        // The delta of 0.0 means the pay rate must be exactly 19.0.
        assertEquals(19.0, screen.details!!.payRate!!, 0.0)
        assertEquals("Peoria", screen.details!!.municipality)
    }

    /**
     * Asks the DynamicJS server directly for employee 1001's applications, using the stored
     * authorization, and returns their order ids.
     */
    private fun myJobs(): List<Long?> = DynamicJSServer.getDynamicJSNetworkInterface()!!
        .getMyJobs(DataManager.stringValueWithKey("dynamic_js_auth")!!, 1001).blockingFirst().body()!!.applications!!.map { it.orderId }

    @Test
    fun aLoggedInWorkerAppliesToADynamicJSJobOnceAndCancelsTheApplication() {
        logInWorker()
        val partner = initialData.getPartnerInfoForMobilePartnerID(30)
        // Partner 30's base_url and authorization from the initial data are stored under the
        // DataManager keys used for DynamicJS calls.
        DataManager.putStringValueWithKey("dyanmic_js_base_url", partner["base_url"] as String)
        DataManager.putStringValueWithKey("dynamic_js_auth", partner["authorization"] as String)
        val job = DynamicJSExternalJob().apply { dynamicJSorderId = 6002L; title = "Night nurse" }
        val screen = Screen()
        val presenter = JobSearchDetailsPresenter(context).apply { addView(screen) }

        // Before the profile has arrived there is no employee id to apply with.
        presenter.applyForJob(job)
        // With no employee id, applying fails at once with this fixed message and does not
        // navigate back.
        assertEquals(listOf("message: Failed to apply."), screen.events)

        presenter.getProfileInfo(context)
        // The profile call is enqueued: its answer comes back on the main looper.
        val deadline = System.currentTimeMillis() + 10000
        while (UserAuth.getUserEmployeeId(context).isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
        }
        assertEquals("1001", UserAuth.getUserEmployeeId(context))
        screen.events.clear()
        presenter.applyForJob(job)
        // A successful application reports only by navigating back, and the partner then lists
        // order 6002.
        assertEquals(listOf("back"), screen.events)
        assertEquals(listOf(6002L), myJobs())

        // A second application to the same job is refused by the partner.
        screen.events.clear()
        presenter.applyForJob(job)
        // Only one message is required; its text comes from the partner's refusal, so only the
        // prefix is checked.
        assertEquals(1, screen.events.size)
        assertEquals(true, screen.events[0].startsWith("message:"))

        screen.events.clear()
        // Cancelling order 6002 navigates back and leaves the worker with no applications.
        presenter.cancelJob(6002L, 0L)
        assertEquals(listOf("back"), screen.events)
        assertEquals(listOf<Long>(), myJobs())
    }
}
