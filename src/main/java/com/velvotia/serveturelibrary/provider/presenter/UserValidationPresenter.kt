/*
 * Logs a user in, loads their profile, and loads the selected marketplace's configuration before
 * opening the provider screen. loginUser stores the session and the context, then starts two
 * independent network paths. The first is an enqueued Retrofit profile request that fills the
 * screen. The second, taken only when isSuccessFul is true, zips two Rx requests, saves both
 * results into Config, records whether the provider is approved, and opens the provider activity.
 * Any failure on that second path is reported to Crashlytics and shows an alert that closes the
 * screen. disableUser runs separately and reports its result through dialogs or screen.disabled().
 */
package com.velvotia.serveturelibrary.provider.presenter

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.model.response.ConfigInfo
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.Constants
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.ViewUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter class closely tied to the UserValidationScreen.
 *
 * @see UserValidationScreen
 */
class UserValidationPresenter(screen: UserValidationScreen) : Presenter<UserValidationScreen, Void?>(screen, null) {
    /**
     * Assigned only in loginUser, so the error dialogs in disableUser receive null if loginUser
     * has not run on this presenter.
     */
    private var context: Context? = null
    private var userResponseGlobal: UserResponse? = null

    fun loginUser(ctx: Context?, userResponse: UserResponse, isSuccessFul: Boolean) {
        context = ctx
        userResponseGlobal = userResponse
        // The session is stored before the profile request below, which reads the auth token back
        // through UserAuth.getAuthToken.
        UserAuth.login(ctx, userResponse)

        val marketplaceName = userResponse.market_place_info.name

        // This request is sent whatever isSuccessFul is, and its callback can arrive before or
        // after the config requests finish.
        getUserProfile(marketplaceName)

        if (isSuccessFul) {
            val paramsMap = HashMap<String, String>()
            paramsMap["app_token"] = Config.getInstance().apiToken
            // The default marketplace ID is used unless a marketplace is selected. For example, a
            // selected market_place_id of 0 keeps the default ID, while 12 replaces it with "12".
            paramsMap["market_place_id"] =
                "" + Config.getInstance().defaultMarketplace.getID()
            if (Config.getInstance().selectedMarketplace.market_place_id != 0) {
                paramsMap["market_place_id"] =
                    "" + Config.getInstance().selectedMarketplace.market_place_id
            }
            // This flag is set before the config requests run, so it stays set even if they fail.
            ConfigInfo.setSmartLinkConfirmed(true, userResponse.userId)
            getSelectedMarketplaceConfigData(paramsMap, userResponse)
        }
    }

    private fun getSelectedMarketplaceConfigData(
        requestBody: HashMap<String, String>,
        userResponse: UserResponse
    ) {
        // The casts in the subscriber depend on this order: index 0 is initial data and index 1 is
        // attributes.
        val observableList = ArrayList<Observable<*>>()
        observableList.add(Server.getInstance().rxGetInitialData(requestBody))
        observableList.add(Server.getInstance().rxGetInitialAttributes(requestBody))

        // zip emits only once both requests have emitted, and an error from either one goes
        // straight to the error consumer. Requests run on the io scheduler and results are handled
        // on the main thread.
        Observable.zip<Any, Array<Any>>(
            observableList
        ) { responses -> responses }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val initialDataResponse = response[0] as retrofit2.Response<InitialDataResponse>
                val attributesResponse =
                    response[1] as retrofit2.Response<InitialAttributesResponse?>
                // A Throwable thrown inside this onNext lambda is passed by RxJava to the error
                // consumer below. An unsuccessful or empty response therefore ends in the same
                // alert as a network error.
                if (initialDataResponse.isSuccessful && initialDataResponse.body() != null) {
                    if (attributesResponse.isSuccessful && attributesResponse.body() != null) {
                        // save
                        Config.getInstance()
                            .setSelectedMarketplaceInitialDataResponse(initialDataResponse.body())
                        Config.getInstance()
                            .setSelectedMarketplaceInitialAttributesResponse(attributesResponse.body())

                        // store the approval status of the user
                        if (!userResponse.isRequester) {
                            // The flag becomes true unless the status is PROVIDER_DENIED or
                            // WAITING_FOR_APPROVAL. Requesters leave any earlier stored value
                            // untouched.
                            val providerStatus = userResponse.status
                            DataManager.putBoolValueWithKey(
                                "provider_approved",
                                providerStatus != Constants.PROVIDER_DENIED && providerStatus != Constants.WAITING_FOR_APPROVAL
                            )
                        }

                        // open the provider activity
                        screen?.showProviderActivity()
                    } else {
                        throw Throwable(attributesResponse.message())
                    }
                } else {
                    throw Throwable(initialDataResponse.message())
                }
            }, { throwable ->
                val crashlytics = FirebaseCrashlytics.getInstance()
                // Both network errors and the Throwables raised above are recorded here.
                crashlytics.recordException(throwable)

                screen?.showAlertDialog(
                    LanguageManager.getInstance().getString(R.string.alert_popup_warning_title),
                    LanguageManager.getInstance()
                        .getString(R.string.alert_popup_app_init_failed),
                    LanguageManager.getInstance().getString(R.string.general_ok),
                    null,
                    {
                        // The alert's only button closes the screen, so a failed configuration
                        // load does not let the user continue.
                        screen?.close()
                    }, null
                )
            })
    }

    fun startLoginActivity() {
        screen?.startLoginActivity()
    }

    /**
     * The request is sent with an empty parameter map. screen!! throws if the screen is already
     * detached when this runs.
     */
    private fun getUserProfile(marketPlaceName: String) {
        val hashMap: HashMap<String, Int?> = HashMap<String, Int?>()
        val profileInfoResponseCall: Call<ProfileInfoResponse> =
            Server.getInstance().getProfileInfo(
                UserAuth.getAuthToken(
                    screen!!.context
                ), hashMap
            )

        profileInfoResponseCall.enqueue(object : Callback<ProfileInfoResponse> {
            override fun onResponse(
                call: Call<ProfileInfoResponse>,
                response: Response<ProfileInfoResponse>
            ) {
                // Unsuccessful responses and failures (the empty onFailure) leave the screen
                // unchanged without any message.
                if (response.isSuccessful) {
                    val userProfile = UserProfile.createFromProfileInfoResponse(response.body())
                    screen?.loadData(userProfile, marketPlaceName)
                }
            }

            override fun onFailure(call: Call<ProfileInfoResponse>, t: Throwable) {
            }
        })
    }

    /**
     * The user ID is sent as the only body entry, "user_id", together with the given token.
     */
    fun disableUser(userId: Int, token: String?) {
        val placeHolder = HashMap<String, Int>()
        placeHolder.put("user_id", userId)

        Server.getInstance().disableUser(token, placeHolder)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).doOnError {
                ViewUtil.showTempErrorDialog(
                    context,
                    it.message
                )
            }
            .subscribe({
                // If the call is not successful and carries no message, nothing is shown.
                when {
                    it.isSuccess -> screen!!.disabled()
                    it.message != null -> ViewUtil.showTempErrorDialog(context, it.message)
                }
            }, {
                // The dialog for this error is already shown by doOnError above.
            })
    }
}
