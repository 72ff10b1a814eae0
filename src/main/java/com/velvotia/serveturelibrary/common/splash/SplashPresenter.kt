/*
 * Drives the splash screen's startup sequence. It starts the translation download, fetches the
 * default configuration, signs in to any third-party job-search servers, reads an incoming deep
 * link, and then routes the user to login, the requester main screen or the provider main screen.
 * Control passes through chained asynchronous calls: getLanguageFiles, then getDefaultConfigData,
 * then getDeepLinkData, then handleDeepLinkData. That last step branches to the Avionte path,
 * handleDeepLink or loginWithDeepLink, and most branches end in getSelectedMarketplaceConfigData
 * or moveToNextScreen. Later steps read state that earlier ones wrote to the Config singleton,
 * DataManager keys and UserAuth, and RxJava subscriptions are kept in one CompositeDisposable.
 */
package com.velvotia.serveturelibrary.common.splash

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Log
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.common.login.LoginPresenter
import com.velvotia.serveturelibrary.employstream.EmployStreamServer
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHLogin
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSLoginResponse
import com.velvotia.serveturelibrary.jobsearch.server.ServerInitializer
import com.velvotia.serveturelibrary.model.LinkUser
import com.velvotia.serveturelibrary.model.LinkedUserHandler
import com.velvotia.serveturelibrary.model.POEditorResponse
import com.velvotia.serveturelibrary.model.ToggleMarketPlaceCallback
import com.velvotia.serveturelibrary.model.Word
import com.velvotia.serveturelibrary.model.response.BaseResponse
import com.velvotia.serveturelibrary.model.response.ConfigInfo
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.model.response.Marketplace
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.server.PeopleNetServer
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.server.ServerInterface
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.Constants
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.DeepLinkHandler
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.LocationUtil
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.FirebaseEventLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.util.Calendar
import java.util.Locale

/**
 * Presenter for the splash screen; it has no model of its own, so the second type argument is Any?
 * and null is passed for it.
 */
class SplashPresenter(screen: ISplashScreen) :
    Presenter<ISplashScreen, Any?>(screen, null) {
    /**
     * Log tag taken from the class's simple name, used by the error logs in getLanguageFiles.
     */
    private val Tag = SplashPresenter::class.java.simpleName
    /**
     * Holds the Rx subscriptions started here so that detaching the screen can stop their
     * callbacks from reaching a screen that is gone.
     */
    private val disposables = CompositeDisposable()

    override fun detachScreen() {
        super.detachScreen()
        // clear() disposes every held subscription but leaves the container usable, unlike
        // dispose(), which would refuse later additions.
        disposables.clear()
    }

    init {
        // Runs once, when the presenter is built, so the GPS user property reflects the state at
        // app start.
        logLocationSettingsToFirebase()
    }

    private fun logLocationSettingsToFirebase() {
        // TRUE is recorded only when location services are on and location permission is granted;
        // either one missing gives FALSE.
        if (LocationUtil.checkLocationServices(screen.context) && LocationUtil.checkLocationPermission(
                screen.context
            )
        ) {
            FirebaseEventLogger.logUserProperty(screen.context, "IS_GPS_ON", "TRUE")
        } else {
            FirebaseEventLogger.logUserProperty(screen.context, "IS_GPS_ON", "FALSE")
        }
    }

    /**
     * Entry point of the chain: it fires the dictionary export request and then, without waiting
     * for it, starts the configuration load, so the two run concurrently.
     */
    fun getLanguageFiles() {
        // Only the language code of the device locale is sent, for example "de" for a German
        // locale in any region.
        val language = Locale.getDefault().language
        Server.getPoeditorInstance().export(
            "YOUR_POEDITOR_API_TOKEN",
            47129,
            language,
            "json"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: Response<POEditorResponse?> ->
                if (!response.isSuccessful) {
                    // In RxJava 2 an exception thrown inside the onNext lambda is passed to the
                    // error handler below, which logs it and records it in Crashlytics.
                    throw IOException("Failed to download file: $response")
                }
                var disposable: Disposable? = null
                // The export response only holds a URL to the file; the file itself is fetched in
                // a second request.
                val url = response.body()?.getResult()?.getUrl()
                if (url != null) {
                    val client = OkHttpClient()
                    val request: Request = Request.Builder().url(url).build()
                    // The blocking OkHttp execute runs on an io thread, and JSON parsing happens
                    // on a new thread before the result comes back to the main thread.
                    disposable = Observable.fromCallable { client.newCall(request).execute() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.newThread())
                        .map { tResponse: okhttp3.Response ->
                            tResponse.use {
                                if (!tResponse.isSuccessful) {
                                    throw IOException("Failed to download file: $tResponse")
                                }
                                val gson = Gson()
                                // Parses the downloaded JSON array into Word objects, which become
                                // the LanguageManager dictionary when the parse succeeds.
                                gson.fromJson(
                                    tResponse.body!!.charStream(),
                                    Array<Word>::class.java
                                )
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { words: Array<Word> ->
                                LanguageManager.getInstance()
                                    .setDictionary(words)
                            }
                        ) { e: Throwable ->
                            Log.e(Tag, e.message.toString())
                            // A failed file download or parse is only logged, so strings fall back
                            // to whatever LanguageManager already holds.
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                }
                // Disposable stays null only when the export response has no URL; that case is
                // reported to the error handler as a failed download.
                if (disposable == null) {
                    throw IOException("Failed to download file: $response")
                }
            }) { e: Throwable ->
                Log.e(Tag, e.message.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
            }.also { disposables.add(it) }
        // Called right after subscribing, so the configuration load never waits for the language
        // files.
        getDefaultConfigData()
    }

    /**
     * Loads the default initial data and attributes, stores them in Config, sets up the
     * EmployStream and job-search servers, then hands off to deep-link handling.
     */
    private fun getDefaultConfigData() { //        get initial configuration data
        Log.d("MY_TAG", "getDefaultConfigData")
        // Clears the after-registration preference on every app start, before any network call.
        setFirstRunAfterRegFlag()
        val requestBody = HashMap<String, String>()
        requestBody["app_token"] = Config.getInstance().apiToken
        // The default marketplace ID is sent for every app except workn. For apps other than
        // avionte, a linked user's marketplace ID then replaces it. For example, a workn app with
        // linked ID "12" sends "12", and an avionte app always sends the default ID.
        if (AppConfig.getAppName(Config.getInstance().appId) != AppName.workn) requestBody["market_place_id"] =
            "" + Config.getInstance().defaultMarketplace.getID()
        if (AppConfig.getAppName(Config.getInstance().appId) != AppName.avionte) {
            val linkedMpId = LinkedUserHandler.getMpId()
            if (linkedMpId != null) requestBody["market_place_id"] = linkedMpId
        }
        val apiCalls = ArrayList<Observable<*>>()
        val server: ServerInterface = Server.getInstance()
        apiCalls.add(server.rxGetInitialData(requestBody))
        apiCalls.add(server.rxGetInitialAttributes(requestBody))
        // zip emits only after both requests respond, and the array keeps list order: index 0 is
        // initial data and index 1 is attributes.
        val disposable = Observable.zip(apiCalls) { args: Array<Any> -> args }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { results: Array<Any> ->
                val response = results[0] as Response<*>
                val attributesResponse = results[1] as Response<*>
                // Thrown errors end the chain in the error handler, which shows the init-failed
                // alert and closes the screen.
                if (!response.isSuccessful() || response.body() == null) throw Throwable(response.message())
                if (!attributesResponse.isSuccessful() || attributesResponse.body() == null) throw Throwable(
                    attributesResponse.message()
                )
                Log.d("MY_TAG", "getDefaultConfigData call ok")
                Config.getInstance()
                    .defaultInitialDataResponse = response.body() as InitialDataResponse?
                Config.getInstance().defaultInitialAttributesResponse =
                    attributesResponse.body() as InitialAttributesResponse?
                EmployStreamServer.initializeESService((response.body() as InitialDataResponse).mobilePartners)
                // if there is no 3rd party server config data, skip calling third party server init-auth calls
                if ((response.body() as InitialDataResponse).apiInfoList.isEmpty()) Observable.just(
                    ArrayList<Any?>()
                ) else {
                    Config.getInstance()
                        .defaultInitialDataResponse = response.body() as InitialDataResponse?
                    Config.getInstance().defaultInitialAttributesResponse =
                        attributesResponse.body() as InitialAttributesResponse?
                    Config.getInstance().selectedMarketplace.generalData =
                        (response.body() as InitialDataResponse?)?.getGeneralData()
                    EmployStreamServer.initializeESService((response.body() as InitialDataResponse).mobilePartners)
                    if ((response.body() as InitialDataResponse).apiInfoList.isEmpty()) Observable.just(
                        ArrayList<Any?>()
                    ) else {
                        ServerInitializer.initializeJobSearchServers((response.body() as InitialDataResponse).apiInfoList)
                        // The Observable this returns becomes the flatMap result, and its emitted
                        // list holds the auth responses the subscriber reads.
                        ServerInitializer.authenticateJobSearchServers((response.body() as InitialDataResponse).apiInfoList)
                    }
                }
            }
            .subscribe({ callsResponses: List<*> ->
                if (callsResponses.isEmpty()) {
                    getDeepLinkData()
                } else {
                    // Each auth response is checked on its own, so one failed server is logged but
                    // does not block the others or the deep-link step.
                    for (obj in callsResponses) {
                        val jobSearchResponse = obj as Response<*>
                        if (jobSearchResponse.isSuccessful() && jobSearchResponse.body() != null) {   //                                save token to be used later
                            val body1 = jobSearchResponse.body()
                            if (body1 is BHLogin) {
                                val token: String? = body1.bhRestToken
                                val cal = Calendar.getInstance()
                                // Expiry is set to now plus 172800 seconds, which is 48 hours, and
                                // is stored as epoch milliseconds.
                                cal.add(Calendar.SECOND, 172800)
                                DataManager.putStringValueWithKey("BHToken", token)
                                DataManager.putStringValueWithKey(
                                    "BHRestUrl",
                                    body1.restUrl
                                )
                                DataManager.putLongValueWithKey(
                                    "BHTokenExpireDate", cal.getTime()
                                        .getTime()
                                )
                            }
                            val body2 = jobSearchResponse.body()
                            // The RGS token is stored with the "Bearer " prefix already added,
                            // ready for use as an Authorization header value.
                            if (body2 is RGSLoginResponse && body2.token != null) {
                                DataManager.putStringValueWithKey(
                                    "RGSToken",
                                    "Bearer " + body2.token
                                )
                            }
                        } else FirebaseCrashlytics.getInstance()
                            .log("E/Exception: Third party auth error: " + jobSearchResponse.message())
                    }
                    // Runs once, after every response has been handled.
                    getDeepLinkData()
                }
            }) { throwable: Throwable? ->
                FirebaseCrashlytics.getInstance().recordException(throwable!!)
                // The OK action closes the splash screen, so a failed init leaves no way forward
                // from here.
                screen.showAlertDialog(
                    LanguageManager.getInstance().getString(R.string.alert_popup_warning_title),
                    LanguageManager.getInstance().getString(R.string.alert_popup_app_init_failed),
                    LanguageManager.getInstance().getString(R.string.general_ok),
                    null, { screen.close() },
                    null
                )
            }.also { disposables.add(it!!) }
    }

    /**
     * Reads any deep link from the launching intent; both callbacks lead to handleDeepLinkData, so
     * startup goes on whether or not a link exists.
     */
    private fun getDeepLinkData() {
        val intent = screen.intent
        DeepLinkHandler.getInstance().receiveDeepLink(
            intent,
            object : DeepLinkHandler.OnComplete {
                override fun onLinkHandled(intent: Intent) {
                    // -1 means no user, which handleDeepLink checks before trying auto-login; 0 is
                    // the default request ID.
                    val userId = intent.getIntExtra("userId", -1)
                    val deepLink = intent.getStringExtra("deepLink")
                    val requestId = intent.getIntExtra("id_from_notification", 0)
                    handleDeepLinkData(deepLink, userId, requestId)
                }

                override fun onHasNoLink() {
                    handleDeepLinkData(null, -1, 0)
                }
            })
    }

    /**
     * Avionte-only path, used when a deep link is present. A link whose mkt_id matches no linked
     * user first adds the user to that marketplace. A link that matches a linked user other than
     * the current one switches marketplace first. Any other link falls through to handleDeepLink.
     */
    private fun handleDeepLinkForAvionte(deepLink: String, userId: Int, fromNotification: Int) {
        val context = screen.context
        val userResponse = UserAuth.getUserResponse(context)
        val uri = Uri.parse(deepLink)
        val deepLinkMarketPlaceId: String?
        val deepLinkUserId: String
        // Uri.parse does not return null, so this reads mkt_id from the link and gives null when
        // the parameter is absent.
        deepLinkMarketPlaceId = uri?.getQueryParameter("mkt_id")
        val linkedUsers =
            LinkedUserHandler.getLinkedUsers().linked_users_info
        if (deepLinkMarketPlaceId != null) {
            val matchedUser =
                linkedUsers.any { it.mkt_id == deepLinkMarketPlaceId }
            // Example: linked users with mkt_id 3 and 5 and a link with mkt_id=7 take this branch;
            // with no linked users at all, the link goes straight to handleDeepLink instead.
            if (!matchedUser && linkedUsers.isNotEmpty()) {
                deepLinkUserId = Uri.parse(deepLink)
                    ?.getQueryParameter("user_id") ?: ""
                Toast.makeText(
                    screen.context,
                    LanguageManager.getInstance().getString("adding_staffing_company"),
                    Toast.LENGTH_SHORT
                ).show()
                // add user to the staffing company, then handle deep link
                Server.getInstance().updateMultiMarketplaceUser(
                    UserAuth.getAuthToken(
                        screen.context
                    ), LinkUser(deepLinkUserId)
                ).enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        // Retrofit calls onResponse for any HTTP reply, error codes included, so
                        // auto-login goes ahead whatever the add-user status is.
                        loginWithDeepLink(userId, deepLink, fromNotification)
                    }

                    // Only network-level failures reach this point; it shows a toast and starts no
                    // navigation.
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        Toast.makeText(
                            screen.context,
                            LanguageManager.getInstance()
                                .getString("problem_adding_staffing_company"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
            } else if (matchedUser && LinkedUserHandler.getMpId()
                    .let { it == null || it.toInt() != deepLinkMarketPlaceId.toInt() } && linkedUsers.isNotEmpty()
            ) {
                // need to toggle market place, then move to the next screen
                LinkedUserHandler.toggleWithMarketPlaceId(
                    deepLinkMarketPlaceId,
                    screen.context,
                    object : ToggleMarketPlaceCallback {
                        override fun finished() {
                            Toast.makeText(
                                screen.context,
                                LanguageManager.getInstance()
                                    .getString("staffing_company_switched"),
                                Toast.LENGTH_SHORT
                            ).show()
                            // The user response is read again after the switch, so the next screen
                            // sees the data stored for the new marketplace.
                            moveToNextScreen(
                                UserAuth.getUserResponse(
                                    screen.context
                                )
                            )
                        }

                        override fun error(message: String) {
                            Toast.makeText(
                                screen.context, LanguageManager.getInstance()
                                    .getString("problem_switching_staffing_company"),
                                Toast.LENGTH_SHORT
                            ).show()
                            // On error only the loading bar is hidden, and the user stays on the
                            // splash screen.
                            screen.hideLoadingBar()
                        }
                    })
            } else {
                handleDeepLink(
                    deepLink, userId, fromNotification, context,
                    userResponse
                )
            }
        } else {
            handleDeepLink(
                deepLink, userId, fromNotification, context,
                userResponse
            )
        }
    }

    /**
     * Decides what to do with a stored session or a deep link: a logged-in user with saved data
     * gets marketplace config, a link with a user ID triggers auto-login, and everything else goes
     * to the login screen.
     */
    private fun handleDeepLink(
        deepLink: String?,
        userId: Int,
        fromNotification: Int,
        ctx: Context,
        userResponse: UserResponse?
    ) {
        if (UserAuth.isLoggedIn(ctx) && userResponse != null) {
            // Must run before the request body is built, because it sets the selectedMarketplace
            // read two lines below.
            setConfigFromUserData(ctx, userResponse)
            val requestBody = HashMap<String, String>()
            requestBody["app_token"] = Config.getInstance().apiToken
            requestBody["market_place_id"] =
                Config.getInstance().selectedMarketplace.market_place_id.toString()
            getSelectedMarketplaceConfigData(requestBody, userResponse)
        } else if (userId != -1 && deepLink != null) {   // login in case of finding user data and deep link
            loginWithDeepLink(userId, deepLink, fromNotification)
        } else moveToNextScreen(null)
    }

    /**
     * Common target of both deep-link callbacks; deepLink is null when the intent had no link.
     */
    private fun handleDeepLinkData(deepLink: String?, userId: Int, fromNotification: Int) {
        val context = screen.context
        val userResponse = UserAuth.getUserResponse(context)
        Log.d("MY_TAG", "handleDeeplink() $deepLink")
        if (deepLink != null) {
            // Sets ASSIGNEDJOB only when both markers appear in the link; nothing here sets it
            // back to false.
            if (deepLink.contains("job_id") && deepLink.contains("job_instance")) DataManager.putBoolValueWithKey(
                "ASSIGNEDJOB", true
            )
        }
        // Avionte with no link takes the generic path, the same as other apps.
        if (AppConfig.getAppName(Config.getInstance().appId) == AppName.avionte && deepLink != null) {
            handleDeepLinkForAvionte(deepLink, userId, fromNotification)
        } else {
            handleDeepLink(deepLink, userId, fromNotification, context, userResponse)
        }
    }

    /**
     * Exchanges the deep link's user ID for a full user session, then either asks the user to
     * confirm the smart link or loads the marketplace config.
     */
    private fun loginWithDeepLink(userId: Int, deepLink: String, fromNotification: Int) {
        val context = screen.context
        Log.d("MY_TAG", "login with deeplink called: $deepLink")
        val requestBody = HashMap<String, Any>()
        requestBody["user_id"] = userId
        requestBody["deep_link"] = deepLink
        requestBody["app_id"] = Config.getInstance().appId
        val disposable = Server.getInstance().rxAutoLogin(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: Response<*> ->
                if (!response.isSuccessful() || response.body() == null) throw Throwable(response.message())
                // The earlier throw already covers failures, so from here on the response is
                // successful and has a body.
                if (response.isSuccessful()) {
                    val body1 = response.body()
                    if (body1 != null) {
                        run {
                            val userData = body1 as UserResponse
                            Log.d("MY_TAG", Gson().toJson(userData))   // if successful, save to context pref
                            // Existing linked users are removed before the new user is saved, so
                            // the session from the link replaces any earlier multi-marketplace
                            // set.
                            LinkedUserHandler.deleteAllSavedLinkedUser(context)
                            UserAuth.saveUserResponse(context, userData)
                            // When smart-link confirmation is enabled and this user ID is not yet
                            // confirmed, the validation screen receives the saved user data and
                            // the config steps below are skipped.
                            if (userData.config_info.isSmartLinkConfirmEnabled && !ConfigInfo.isSmartLinkConfirmed(
                                    userId
                                )
                            ) {
                                Log.d("MY_TAG", "Deeplink: $deepLink")
                                screen.startUserValidationActivity(
                                    userId,
                                    deepLink,
                                    fromNotification,
                                    userData
                                )
                            } else {
                                // Same order as handleDeepLink: config first, so getID() below
                                // reads the marketplace just set from this user.
                                setConfigFromUserData(context, userData)
                                val requestBody = HashMap<String, String>()
                                requestBody["app_token"] = Config.getInstance().apiToken
                                requestBody["market_place_id"] =
                                    Config.getInstance().selectedMarketplace.getID().toString()
                                getSelectedMarketplaceConfigData(requestBody, userData)
                            }
                        }
                    }
                }
            }) { error: Throwable? ->
                FirebaseCrashlytics.getInstance().recordException(error!!)
                // After a failed auto-login, OK sends the user to the login screen and does not
                // close the app.
                screen.showAlertDialog(
                    LanguageManager.getInstance().getString(R.string.alert_popup_warning_title),
                    LanguageManager.getInstance().getString(R.string.alert_popup_login_failed),
                    LanguageManager.getInstance().getString(R.string.general_ok),
                    null, { moveToNextScreen(null) }, null
                )
            }.also { disposables.add(it!!) }
    }

    /**
     * Loads initial data and attributes for the chosen marketplace and stores them in Config. The
     * pre-shift reminder then reads that stored data, after which the user is routed.
     */
    private fun getSelectedMarketplaceConfigData(
        requestBody: HashMap<String, String>,
        userResponse: UserResponse
    ) {
        val apiCalls = ArrayList<Observable<*>>()
        val server: ServerInterface = Server.getInstance()
        apiCalls.add(server.rxGetInitialData(requestBody))
        apiCalls.add(server.rxGetInitialAttributes(requestBody))
        val disposable = Observable.zip(apiCalls) { args: Array<Any> -> args }.subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ results: Array<Any> ->
                val response = results[0] as Response<*>
                val attributesResponse = results[1] as Response<*>
                if (!response.isSuccessful() || response.body() == null) throw Throwable(response.message())
                if (!attributesResponse.isSuccessful() || attributesResponse.body() == null) throw Throwable(
                    attributesResponse.message()
                )
                Config.getInstance()
                    .selectedMarketplaceInitialDataResponse = response.body() as InitialDataResponse?
                Config.getInstance().selectedMarketplaceInitialAttributesResponse =
                    attributesResponse.body() as InitialAttributesResponse?
                setPreShiftReminderTime()
                moveToNextScreen(userResponse)
            }) { throwable: Throwable? ->
                FirebaseCrashlytics.getInstance().recordException(throwable!!)
                screen.showAlertDialog(
                    LanguageManager.getInstance().getString(R.string.alert_popup_warning_title),
                    LanguageManager.getInstance().getString(R.string.alert_popup_app_init_failed),
                    LanguageManager.getInstance().getString(R.string.general_ok),
                    null, { screen.close() },
                    null
                )
            }.also { disposables.add(it) }
    }

    /**
     * A null user means there is no session, so the user goes to login. Requesters and enterprise
     * admins go to the requester main screen with their locations, and everyone else goes to the
     * provider main screen. The splash screen closes in every case.
     */
    private fun moveToNextScreen(userResponse: UserResponse?) {
        if (userResponse == null) {
            screen.startLoginActivity()
            screen.close()
        } else {
            if (userResponse.isRequester || userResponse.isEnterpriseAdmin) {
                screen.startRequesterMainActivity(
                    "user_locations",
                    userResponse.locationList
                )
            } else {
                // Approved is true unless the status is denied or waiting for approval, so any
                // other status, including ones not listed, counts as approved.
                DataManager.putBoolValueWithKey(
                    "provider_approved", userResponse.status != Constants.PROVIDER_DENIED && userResponse.status != Constants.WAITING_FOR_APPROVAL
                )
                if (userResponse.isFirstLogin) {
                    // Only sets the flag to true; a later non-first login does not clear it here.
                    DataManager.putBoolValueWithKey("first_login", true)
                }
                screen.startProviderMainActivity(
                    userResponse.status, userResponse.enterprise_info != null
                )
            }
            screen.close()
        }
    }

    //reset after registration flag
    private fun setFirstRunAfterRegFlag() {
        // Uses the application context so the editor does not depend on the screen's lifetime.
        val preferenceEditor = PreferenceManager.getDefaultSharedPreferences(
            screen.context.applicationContext
        ).edit()
        preferenceEditor.putBoolean("availability_is_after_registration", false)
        // apply() writes in the background without blocking the main thread.
        preferenceEditor.apply()
    }

    // login user, setup selected marketplace info and config info
    private fun setConfigFromUserData(ctx: Context, userData: UserResponse) {
        // Call order matters: the marketplace must be set in Config before callers build requests
        // from it, and the PeopleNet service is set up from this user's own API info.
        UserAuth.login(ctx, userData)
        configureSelectedMarketplace(userData)
        PeopleNetServer.initializePeopleNetService(userData.apiInfoList)
        DataManager.setConfigInfo(userData.configInfo)
        LoginPresenter.sendRegistrationToServer(null)
        // The pre-shift reminder time is set in getSelectedMarketplaceConfigData, once the
        // selected marketplace's initial data is stored.
    }

    /**
     * Reads the "default_reminder" general entry and keeps only its digits. For example, "15
     * minutes" gives 15, and "1h 30m" gives 130 because all digits are joined. It returns null
     * when there is no response, no entry or no digits.
     */
    private fun getShiftReminderTimeFromResponse(_initialDataResponse: InitialDataResponse?): Int? {
        return if (_initialDataResponse != null) {
            val generalData = _initialDataResponse.getGeneralName("default_reminder")
            val digits = generalData?.data_content?.replace("[^0-9]".toRegex(), "")
            digits?.toIntOrNull()
        } else null
    }

    private fun setPreShiftReminderTime() {
        // A stored value of 0 is treated as unset, so a previously saved reminder is never
        // overwritten.
        val defaultValueInt = DataManager.integerValueWithKey("pre_shift_reminder_minutes")
        if (defaultValueInt == 0) {
            // Priority order: the selected marketplace's value, then the default configuration's
            // value, then 30 minutes.
            var minutes =
                getShiftReminderTimeFromResponse(Config.getInstance().selectedMarketplaceInitialDataResponse)
            if (minutes == null) {
                minutes =
                    getShiftReminderTimeFromResponse(Config.getInstance().defaultInitialDataResponse)
                if (minutes != null) {
                    DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", minutes)
                } else {
                    DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", 30)
                }
            } else {
                DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", minutes)
            }
        }
    }

    private fun configureSelectedMarketplace(userData: UserResponse) {
        // A fresh Marketplace replaces the old Config object, so any other fields on the previous
        // one, such as generalData, are not copied over.
        val selectedMarketplace = Marketplace()
        selectedMarketplace.market_place_id = userData.market_place_info.getID()
        // Both ID fields get the same value, so callers may read either market_place_id or
        // getID().
        selectedMarketplace.id = userData.market_place_info.getID()
        selectedMarketplace.name = userData.market_place_info.getName()
        Config.getInstance().selectedMarketplace = selectedMarketplace
    }
}
