/*
 * Runs the login sequence for a LoginManagerScreen. The credentials go to the server, and on
 * success the user response is saved and the marketplace, services and config are set from it.
 * Then the marketplace's initial data and initial attributes are fetched together. Only when both
 * of those succeed are they stored in Config, the pre-shift reminder default set and the screen
 * sent to the requester or provider main activity. A failed login, a failed fetch or an error in
 * either shows the same login failure message after hiding loading.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.content.Context
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvotia.serveturelibrary.common.login.LoginPresenter
import com.velvotia.serveturelibrary.jobsearch.screen.LoginManagerScreen
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.model.response.Marketplace
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.server.PeopleNetServer
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.Constants
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.FirebaseEventLogger
import com.velvotia.serveturelibrary.util.UserAuth

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class LoginManager(val screen: LoginManagerScreen?) {

    val TAG = "LoginManager"

    /**
     * The app id from Config is sent along with the credentials. A successful response whose body
     * is null runs none of the steps below.
     */
    fun submitLogin(user: String, pw: String, context: Context) {
        val loginBody = HashMap<String, String>()
        loginBody["username"] = user
        loginBody["password"] = pw
        loginBody["app_id"] = Config.getInstance().appId.toString()

        Server.getInstance().rxLogin(loginBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe( {  response ->
                if (response.isSuccessful) {
                    (response.body() as UserResponse?)?.let {
                        // Save UserResponse
                        UserAuth.saveUserResponse(context, it)
                        // Save user credentials
                        UserAuth.setUserCredentialsToSave(context, user, pw)
                        // Log User Property
                        FirebaseEventLogger.logUserProperty(context, "LOGGED_IN", "TRUE")
                        // Process UserResponse and do corresponding actions
                        setConfigFromUserData(context, it)
                        // Request Initial Data and Initial Attributes for the selected marketplace
                        val body = hashMapOf<String, String>(
                            "app_token" to Config.getInstance().apiToken,
                            "market_place_id" to Config.getInstance().selectedMarketplace.getID().toString()
                        )
                        // The body above reads the selected marketplace after
                        // setConfigFromUserData has set it from this user response. Building the
                        // body before that call would read whatever marketplace was selected
                        // earlier.
                        getSelectedMarketplaceConfigData(body, it)
                    }
                }
                else{
                    screen?.let {
                        it.hideLoading()
                        it.showMessage("Login unsuccessful")
                    }
                }
            },{ t: Throwable? ->
                screen?.let {
                    it.hideLoading()
                    it.showMessage("Login unsuccessful")
                }
            })
    }

    /**
     * Order matters for submitLogin, which reads the selected marketplace set here right after
     * this returns. Registration is sent to the server with a null argument.
     */
    private fun setConfigFromUserData(ctx: Context, userResponse: UserResponse){

        UserAuth.login(ctx, userResponse)
        configureSelectedMarketplace(userResponse)
        PeopleNetServer.initializePeopleNetService(userResponse.getApiInfoList())
        DataManager.setConfigInfo(userResponse.configInfo)
        LoginPresenter.sendRegistrationToServer(null)

        // The pre-shift reminder time is set in getSelectedMarketplaceConfigData, once this
        // login's initial data is stored.
    }

    /**
     * Replaces the selected marketplace with a new one that holds only the id and name from the
     * user's marketplace info.
     */
    private fun configureSelectedMarketplace(userResponse: UserResponse) {
        Config.getInstance().setSelectedMarketplace(Marketplace().apply {

            market_place_id = userResponse.market_place_info.getID()

            name = userResponse.market_place_info.getName()

        })
    }

    private fun getSelectedMarketplaceConfigData(body: HashMap<String, String>, userResponse: UserResponse){
        val observableList = arrayListOf<Observable<*>>()
        observableList.add(Server.getInstance().rxGetInitialData(body))
        observableList.add(Server.getInstance().rxGetInitialAttributes(body))
        // zip waits for one emission from each source and passes them as an array in the order
        // they were added. Index 0 is therefore the initial data and index 1 the attributes, and
        // the casts below depend on that order. An error from either source goes straight to the
        // error consumer.
        Observable.zip(observableList) {it}
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->
                val initialDataResponse = t[0] as Response<InitialDataResponse>
                val initialAttributesResponse = t[1] as Response<InitialAttributesResponse>
                // Nothing is stored unless both responses succeed with bodies. The Throwables
                // thrown here are routed by RxJava to the error consumer below, which logs and
                // records them, hides loading and shows a message.
                if (initialDataResponse.isSuccessful && initialDataResponse.body() != null) {
                    if (initialAttributesResponse.isSuccessful && initialAttributesResponse.body() != null) {
                        // Both bodies are stored before setPreShiftReminderTime runs, because it
                        // reads the selected marketplace's initial data from Config.
                        Config.getInstance().selectedMarketplaceInitialDataResponse = initialDataResponse.body()
                        Config.getInstance().selectedMarketplaceInitialAttributesResponse = initialAttributesResponse.body()
                        DataManager.setKeyAttribute(initialDataResponse.body()!!.getKeyAttribute())
                        setPreShiftReminderTime()
                        showNextScreen(userResponse)
                    }
                    else{
                        throw Throwable(initialAttributesResponse.message())
                    }
                } else {
                    throw Throwable(initialDataResponse.message())
                }
            },{ t: Throwable? ->
                t?.let{
                    Log.d(TAG, it.localizedMessage ?: it.toString())
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.recordException(it)
                }
                screen?.let {
                    it.hideLoading()
                    it.showMessage("Login unsuccessful")
                }
            })
    }


    /**
     * Requesters get their location list. Providers get their status, whether enterprise info
     * exists and the first-login flag. For providers, provider_approved is stored as false only
     * when the status is denied or waiting for approval, and as true for any other status.
     */
    private fun showNextScreen(userResponse: UserResponse) {
        if (userResponse.isRequester){
            screen?.startRequesterMainActivity("user_locations", userResponse.locationList)
        }
        else {
            val status = userResponse.status
            screen?.startProviderMainActivity(status, userResponse.enterprise_info!= null, userResponse.isFirstLogin)
            DataManager.putBoolValueWithKey("provider_approved", !(status == Constants.PROVIDER_DENIED || status == Constants.WAITING_FOR_APPROVAL))
        }

    }

    /**
     * Strips every non-digit from the default_reminder content and parses what remains, for
     * example "15 min" to 15 or "1h 30m" to 130. No digits, a missing entry or a number too large
     * for Int gives null.
     */
    private fun getShiftReminderTimeFromResponse(response: InitialDataResponse?): Int? {

        val reminder = response?.getGeneralName("default_reminder")
        return reminder?.data_content?.let { dataContent -> dataContent.replace("[^0-9]".toRegex(), "").toIntOrNull() }
    }

    /**
     * Acts only when the stored value reads as 0, so a reminder that is already set is kept. It
     * tries the selected marketplace's initial data, then Config's default initial data, and
     * stores 30 minutes when neither yields a number.
     */
    private fun setPreShiftReminderTime(){
        Log.e("MY_TAG", "setPreShiftReminderTime")
        if(DataManager.integerValueWithKey("pre_shift_reminder_minutes") == 0) {
            var reminderTime = getShiftReminderTimeFromResponse(Config.getInstance().selectedMarketplaceInitialDataResponse)
            if (reminderTime == null) {
                reminderTime = getShiftReminderTimeFromResponse(Config.getInstance().defaultInitialDataResponse)
                if (reminderTime == null)
                    DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", 30)
                else DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", reminderTime)
            }
            else DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", reminderTime)
        }
    }
}
