/*
 * Base for Robolectric tests that need the local stub backend and the library set up as the
 * kellynow app. startBackend runs before each test: it swaps the schedulers, starts the backend,
 * initializes DataManager, fetches the initial data through the real Server client and stores the
 * response in Config. logInWorker is for tests that need a signed-in worker, and it relies on
 * startBackend having run first. resetSchedulers removes the scheduler hooks after each test.
 */
package com.velvotia.serveturelibrary.jobsearch

import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.stubserver.LocalBackend
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment

/**
 * The kellynow app on the local backend, logged out, with marketplace 1's initial data; Rx work
 * runs in line.
 */
abstract class JobSearchTestBase {
    val context get() = RuntimeEnvironment.getApplication()
    lateinit var initialData: InitialDataResponse

    @Before
    fun startBackend() {
        // Both hooks must be set before the first Server call, or blockingFirst could wait on work
        // that was handed to another thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        LocalBackend.ensureStarted()
        DataManager.Initialize(context)
        Server.setTestMode(false)
        // blockingFirst waits for the first response, and the !! throws if that response has no
        // body.
        initialData = Server.getInstance().rxGetInitialData(hashMapOf("app_token" to "YOUR_API_TOKEN", "market_place_id" to "1"))
            .blockingFirst().body()!!
        Config.getInstance().initConfig("YOUR_API_TOKEN", null, 59, "kellynow", "1", "1", "com.velvotia.kellynow")
        Config.getInstance().defaultInitialDataResponse = initialData
    }

    /** Logs the worker in as LoginManager does: the session, then the marketplace's config info. */
    fun logInWorker() {
        // App id 59 matches the id given to initConfig in startBackend.
        val user = Server.getInstance().rxLogin(hashMapOf<String, Any>("username" to "worker@example.com",
            "password" to "worker-pass", "app_id" to "59")).blockingFirst().body()!!
        UserAuth.login(context, user)
        DataManager.setConfigInfo(user.configInfo)
    }

    @After
    fun resetSchedulers() {
        // Without the reset, the trampoline hooks would stay in place for later tests in the same
        // JVM.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }
}
