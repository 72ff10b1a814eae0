/*
 * Loads a job's details, applies for it or withdraws from it, and handles a login that ends by
 * opening the next main screen. Most operations pick one backend (TempWorks, Bullhorn, RGS or the
 * dynamic job service) from the app name in Config. Each Rx request runs on the io scheduler and
 * delivers to the main thread, where results go to the attached screen. `addView` creates the
 * `CompositeDisposable` that holds the job requests, and `removeView` clears it. `getProfileInfo`
 * must complete before the TempWorks, Bullhorn and dynamic apply and cancel paths, because they
 * read `userProfile`. `setInitialDataForCancelJob` supplies the status that the TempWorks cancel
 * sends.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.security.keystore.KeyProperties
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.velvotia.serveturelibrary.common.login.LoginPresenter
import com.velvotia.serveturelibrary.eventBus.EventBus
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent
import com.velvotia.serveturelibrary.jobsearch.base.BasePresenter
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJob
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHBody
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSSort
import com.velvotia.serveturelibrary.jobsearch.screen.JobSearchDetailsScreen
import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullhornServer
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSApplyForJobRequest
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSServer
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.jobsearch.server.tempworks.TempWorksServer
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.model.response.BaseResponse
import com.velvotia.serveturelibrary.model.response.ConfigInfo
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.model.response.Marketplace
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.model.serverRequest.PushTokenUpdate
import com.velvotia.serveturelibrary.server.PeopleNetServer
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.Constants
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.FirebaseEventLogger
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor `context` is kept for the presenter's lifetime and is used for the brand id, the
 * auth token and the fingerprint system service; several methods also take their own `Context`
 * parameter, which shadows this field.
 */
class JobSearchDetailsPresenter(private var context: Context)
    : BasePresenter<JobSearchDetailsScreen>, FingerprintAuthenticationDialogFragment.FingerprintAuthenticationCallback {

    /**
     * Tag for the debug log written when marketplace config loading fails.
     */
    private val TAG = "JobSearchDetailsPresenter"
    /**
     * Alias under which `initCipher` looks up the secret key in `keyStore`.
     */
    private val KEY_NAME = "com.serverutre.com.fingerprint"

    /**
     * Every callback reaches the view through a safe call, so results that arrive after
     * `removeView` are silently dropped.
     */
    private var screen: JobSearchDetailsScreen? = null
    /**
     * Stays null until `addView` runs; requests are added with `?.`, so any request started before
     * `addView` is not tracked and cannot be cleared.
     */
    private var subscription: CompositeDisposable? = null
    /**
     * Stays empty until `setInitialDataForCancelJob` finds a matching credential; `cancelTWJob`
     * sends it as `jobOrderCandidateStatusId`.
     */
    private var removeInterestStatus = ""
    /**
     * Set only by a successful `getProfileInfo` response; while it is null, the apply and cancel
     * paths show a message instead of making a request.
     */
    private var userProfile: UserProfile? = null

    override fun addView(view: JobSearchDetailsScreen) {
        screen = view
        // Each attach gets a fresh container, so disposables from an earlier attach are not
        // carried over.
        subscription = CompositeDisposable()
    }

    override fun removeView() {
        screen = null
        // `clear()` disposes pending requests but leaves the container usable, whereas a later
        // `addView` replaces it.
        subscription?.clear()
    }

    fun setInitialDataForCancelJob() {
        val initialData = Config.getInstance().selectedMarketplaceInitialDataResponse
        if (initialData != null) {
            // Reads the credential list under ID 2 and scans it with a case-insensitive name
            // match; if several entries match, the last one wins, and if none match, the previous
            // value is kept.
            val jobInterestCredentials = initialData.getCredentialsForID(2)
            jobInterestCredentials?.let {
                for (credential in it) {
                    if (credential.fieldName.equals("remove_interest_status", true)) {
                        removeInterestStatus = credential.fieldValue
                    }
                }
            }
        }
    }

    fun getProfileInfo(context: Context) {
        // When the user is logged out, no request is made and `userProfile` stays null, so the
        // apply paths later report that the profile is being validated.
        if (UserAuth.isLoggedIn(context)) {
            val params = HashMap<String, Int>()
            // Uses Retrofit's callback API rather than Rx, so this call is not added to
            // `subscription` and is not cancelled by `removeView`.
            Server.getInstance().getProfileInfo(UserAuth.getAuthToken(context), params).enqueue(object : retrofit2.Callback<ProfileInfoResponse> {
                override fun onFailure(call: Call<ProfileInfoResponse>, t: Throwable) {
                    (t as java.lang.Throwable).printStackTrace()
                }

                override fun onResponse(call: Call<ProfileInfoResponse>, response: Response<ProfileInfoResponse>) {
                    if (response.isSuccessful) {
                        // `body()!!` throws if a successful response has no body.
                        userProfile = UserProfile.createFromProfileInfoResponse(response.body()!!)
                        userProfile?.let {
                            val extEmployeeId = it.extEmployeeId
                            extEmployeeId?.let {
                                // Only a non-empty id is stored; `applyRGSJob` later reads this
                                // stored value rather than `userProfile`.
                                if (extEmployeeId.isNotEmpty()) {
                                    UserAuth.setUserEmployeeId(context, extEmployeeId)
                                }
                            }
                        }
                    }

                }

            })
        }
    }


    fun getDetails(orderId: Long) {
        // The app name decides which backend serves the details; for example, `staffmark` calls
        // `getRGSJobDetails` with the id narrowed to Int, and unlisted apps make no request and
        // show no loading.
        when(AppConfig.getAppName(Config.getInstance().appId)) {
            AppName.hiredynamics -> getTWJobDetails(orderId)
            // `toInt()` keeps only the low 32 bits of the Long id.
            AppName.pridestaffEdge,
            AppName.rphOnTheGo,
            AppName.coregroup,
            AppName.jobPro,
            AppName.gospindle,
            AppName.gigworkx,
            AppName.archworks,
            AppName.gqr,
            AppName.oppengine -> getBHDetails(orderId.toInt())
            AppName.staffmark -> getRGSJobDetails(orderId.toInt())
            else -> {}
        }
    }

    private fun getTWJobDetails(orderId: Long) {
        screen?.showLoading()

        // Holds two nullable request streams; their order fixes the indexes read back from the
        // zipped array.
        val observables = arrayListOf<Observable<Response<ExternalJob>>?>()
        observables.add(TempWorksServer.getInterface()?.getExternalJobDetails(orderId)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread()))

        observables.add(TempWorksServer.getInterface()?.getJobDetails(orderId)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread()))

        // `zip` waits for both requests and emits their responses as one array in list order, so
        // index 0 is the external job and index 1 is the job details.
        val subscription1 = Observable.zip(observables, {args -> return@zip args}).subscribe({ response ->
            val jobResponse = response[0] as Response<ExternalJob>
            val jobDetailsResponse = response[1] as Response<ExternalJob>

            // Both responses must be successful with a body; the external response is checked
            // first, so its message is the one shown when both fail.
            if (jobResponse.isSuccessful && jobResponse.body() != null) {
                if (jobDetailsResponse.isSuccessful && jobDetailsResponse.body() != null) {
                    // The pay rate is taken from the external job details
                    jobDetailsResponse.body()?.let {
                        val externalJob = jobResponse.body()
                        // The details object is shown, but it takes `payRate` from the external
                        // job response; if that body has no pay rate, the value written is null.
                        it.payRate = externalJob?.payRate
                    }

                    screen?.loadDetails(jobDetailsResponse.body() as BaseJobSearchItem)
                } else {
                    screen?.hideLoading()
                    screen?.showMessage(jobDetailsResponse.message())
                }
            } else {
                screen?.hideLoading()
                screen?.showMessage(jobResponse.message())
            }

        }, { error ->
            screen?.hideLoading()
            (error as java.lang.Throwable).printStackTrace()
        })
        // Adding the zipped subscription lets `removeView` dispose both requests together.
        subscription?.add(subscription1)

    }

    private fun getBHDetails(jobId: Int) {
        screen?.showLoading()

        val bullHornRestNetworkInterface = BullhornServer.getBullHornRestNetworkInterface()
        // The auth token is read from DataManager under a stored key, and `createFieldsString`
        // limits which job fields the server returns; this local `subscription` shadows the field.
        val subscription = bullHornRestNetworkInterface.getJobDetails(DataManager.stringValueWithKey("BHToken"), jobId, createFieldsString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // If the body or its `data` is null, nothing is loaded, yet loading is
                        // still hidden below with no message.
                        response?.let {
                            it.body()?.let {
                                it.data?.let {
                                    screen?.loadDetails(it)
                                }
                            }
                        }
                    } else {
                        screen?.showMessage(response.message())
                    }
                    screen?.hideLoading()
                }, { error ->
                    screen?.hideLoading()
                    (error as java.lang.Throwable).printStackTrace()
                })
        // `this.subscription` refers to the presenter's container, not the local value of the same
        // name.
        subscription?.let { this.subscription?.add(it) }
    }

    private fun getRGSJobDetails(eRecruitId: Int?) {
        screen?.showLoading()

        // The RGS lookup is a search filtered by `eRecruitId`, with empty keywords and state and
        // one default `RGSSort`; the first result is taken as the job.
        val query = HashMap<String, Any?>()
        query["eRecruitId"] = eRecruitId
        query["keywords"] = ""
        query["state"] = ""
        query["Sort"] = listOf(RGSSort())
        // Brand code is taken from Config for this search, whereas `applyRGSJob` takes it from the
        // job's department.
        val brandCode = Config.getInstance().getBrandId(context)

        val subscription = RGSServer.getRGSNetworkInterface()?.search(DataManager.stringValueWithKey(
            "RGSToken"), query, brandCode)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response ->
                    if (response.isSuccessful) {
                        // A null result list, an empty list and an HTTP failure all end in the
                        // same "Job not found" message.
                        response.body()?.searchResults?.let {
                            if (it.isNotEmpty()) {
                                screen?.loadDetails(it[0] as BaseJobSearchItem)
                            } else {
                                screen?.showMessage("Job not found")
                            }
                        } ?: screen?.showMessage("Job not found")
                    } else {
                        screen?.showMessage("Job not found")
                    }
                    screen?.hideLoading()
                }, { error ->
                    (error as java.lang.Throwable).printStackTrace()
                    screen?.hideLoading()
                })
        subscription?.let { this.subscription?.add(it) }
    }

    fun cancelJob(orderId: Long, jobOrderCandidateId: Long) {
        // When the dynamic job service is enabled it takes priority over the app name; otherwise
        // apps not listed below, such as `staffmark` and `oppengine`, get no cancel request.
        if (ConfigInfo.isDynamicJSEnabled()) {
            cancelDynamicJSJob(orderId, jobOrderCandidateId)
            return
        }
        when(AppConfig.getAppName(Config.getInstance().appId)) {
            AppName.hiredynamics -> cancelTWJob(orderId, jobOrderCandidateId)
            AppName.pridestaffEdge,
            AppName.rphOnTheGo,
            AppName.coregroup,
            AppName.jobPro,
            AppName.gospindle,
            AppName.gigworkx,
            AppName.archworks,
            AppName.gqr -> cancelBHJob(orderId)
            else -> {}
        }
    }

    private fun cancelDynamicJSJob(orderId: Long, jobOrderCandidateId: Long) {
        screen?.showLoading()
        // Requires a loaded profile with an external employee id, which must parse as a Long
        // because `toLong()` throws otherwise.
        userProfile?.let {
            it.extEmployeeId?.let { extEmployeeId ->
                screen?.showLoading()
                // Withdrawal reuses the apply endpoint, with `isApply` set to false.
                val request = DynamicJSApplyForJobRequest().apply {
                    this.orderId = orderId
                    this.isApply = false
                    this.candidateId = extEmployeeId.toLong()
                }
                val subscription = DynamicJSServer.getDynamicJSNetworkInterface()?.applyForJob(DataManager.stringValueWithKey("dynamic_js_auth"), request)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({ response ->
                            when (response.isSuccessful) {
                                // A successful withdrawal returns to the previous screen here,
                                // while the TempWorks and Bullhorn cancels call `jobCanceled`
                                // instead.
                                true -> screen?.navigateBack()
                                false -> screen?.showMessage(response.message())
                            }
                            screen?.hideLoading()
                        },{ error ->
                            screen?.hideLoading()
                            (error as java.lang.Throwable).printStackTrace()
                        })
                subscription?.let { this.subscription?.add(it) }
            }
        } ?: run {
            // `?: run` executes whenever the `let` chain yields null, for example when
            // `userProfile` or its `extEmployeeId` is null.
            screen?.hideLoading()
            screen?.showMessage("Failed to cancel.")
        }
    }

    private fun cancelTWJob(orderId: Long, jobOrderCandidateId: Long) {
        screen?.showLoading()

        // If `setInitialDataForCancelJob` was not called or found no match, this status is sent as
        // an empty string.
        val params = hashMapOf(Pair<String, String>("jobOrderCandidateStatusId", removeInterestStatus))

        val result = TempWorksServer.getInterface()?.cancelJob(orderId, jobOrderCandidateId, params)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response ->
                    when (response.isSuccessful) {
                        // `when` on the Boolean covers both outcomes, and loading is hidden
                        // afterwards in either case.
                        true -> screen?.jobCanceled()
                        false -> screen?.showMessage(response.message())
                    }
                    screen?.hideLoading()
                }, { error ->
                    screen?.hideLoading()
                    (error as java.lang.Throwable).printStackTrace()
                })
        result?.let { this.subscription?.add(it) }
    }

    private fun cancelBHJob(jobSubmissionId: Long) {
        screen?.showLoading()

        // The cancel marks the submission as deleted and sets its status from the value stored
        // under the decline key.
        val map = hashMapOf(
                "isDeleted" to true,
                "status" to DataManager.stringValueWithKey("BHDecline")
        )

        // The Long id is narrowed to Int, keeping only its low 32 bits.
        BullhornServer.getBullHornRestNetworkInterface().cancelJob(DataManager.stringValueWithKey("BHToken"), jobSubmissionId.toInt(), map)
                .subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response ->
                    if (response.isSuccessful) {
                        screen?.jobCanceled()
                    } else {
                        screen?.showMessage(response.message())
                    }
                    screen?.hideLoading()
                }, { error ->
                    screen?.hideLoading()
                    (error as java.lang.Throwable).printStackTrace()
                })?.let { subscription?.add(it) }
    }

    fun applyForJob(externalJob: BaseJobSearchItem) {
        // Apps with no named backend fall through to the dynamic base URL path, so apply always
        // sends a request, unlike details and cancel.
        when(AppConfig.getAppName(Config.getInstance().appId)) {
            AppName.hiredynamics -> applyTWJob(externalJob)
            AppName.pridestaffEdge,
            AppName.rphOnTheGo,
            AppName.coregroup,
            AppName.jobPro,
            AppName.gospindle,
            AppName.gigworkx,
            AppName.archworks,
            AppName.gqr -> applyBHJob(externalJob)
            AppName.staffmark -> applyRGSJob(externalJob)
            else -> applyForJobWithDynamicBaseUrl(externalJob)

        }
    }

    private fun applyTWJob(externalJob: BaseJobSearchItem) {
        userProfile?.let {
            it.extEmployeeId?.let {employeeId ->
                screen?.showLoading()

                // A null `orderId` on the item is sent as 0.
                val params = hashMapOf(Pair<String, String>("employeeId", employeeId))
                val result = TempWorksServer.getInterface()?.applyForJob(externalJob.orderId ?: 0L, params)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({ response ->
                            when (response.isSuccessful) {
                                true -> screen?.navigateBack()
                                false -> {
                                    // `message()` is the HTTP reason phrase, so a 409 response
                                    // reads "Conflict" and gets a friendlier text; for a 400
                                    // response, "Bad Request" is shown as-is unless the profile
                                    // has since lost its employee id.
                                    when (response.message()) {
                                        "Conflict" -> screen?.showMessage("You applied to this job")
                                        "Bad Request" -> {
                                            // Re-reads the field when the response arrives,
                                            // because `userProfile` may have been replaced by a
                                            // newer `getProfileInfo` result in the meantime.
                                            if (userProfile?.extEmployeeId == null) {
                                                screen?.showMessage("We are validating your profile. Please try again later.")
                                            } else {
                                                screen?.showMessage(response.message())
                                            }
                                        }
                                        else -> screen?.showMessage(response.message())
                                    }
                                }
                            }
                            screen?.hideLoading()
                        }, { error ->
                            (error as java.lang.Throwable).printStackTrace()
                            screen?.hideLoading()
                        })
                result?.let { this.subscription?.add(it) }
            }
        } ?: screen?.showMessage("We are validating your profile. Please try again later.")

    }

    private fun applyForJobWithDynamicBaseUrl(externalJob: BaseJobSearchItem) {
        // Loading is shown before the profile check, so the fallback branch below must hide it
        // again.
        screen?.showLoading()
        userProfile?.let {
            it.extEmployeeId?.let { extEmployeeId ->
                val request = DynamicJSApplyForJobRequest().apply {
                    // Unlike `applyTWJob`, the order id is passed through without a 0 default.
                    orderId = externalJob.orderId
                    isApply = true
                    candidateId = extEmployeeId.toLong()
                }
                val subscription = DynamicJSServer.getDynamicJSNetworkInterface()?.applyForJob(DataManager.stringValueWithKey("dynamic_js_auth"), request)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({ response ->
                            when (response.isSuccessful) {
                                true -> {
                                    // Posts a refresh event of the dynamic jobs type before
                                    // leaving the screen, so any listener for that type can
                                    // reload.
                                    EventBus.getInstance().putRefreshDataEvent(arrayListOf(RefreshDataEvent().apply {
                                        this.setTypeMyDynamicJobs()
                                    }))
                                    screen?.navigateBack()
                                }
                                false -> screen?.showMessage(response.message())
                            }
                            screen?.hideLoading()
                        },{ error ->
                            screen?.hideLoading()
                            (error as java.lang.Throwable).printStackTrace()
                        })
                subscription?.let { this.subscription?.add(it) }
            }
        } ?: run {
            screen?.hideLoading()
            screen?.showMessage("Failed to apply.")
        }
    }

    private fun applyBHJob(externalJob: BaseJobSearchItem) {
        userProfile?.let {
            it.extEmployeeId?.let {extEmployeeId ->
                screen?.showLoading()

                // Bullhorn expects the job order and the candidate as id wrappers, plus a status
                // read from the value stored under the submit key.
                val map = hashMapOf(
                        "jobOrder" to BHBody(externalJob.orderId),
                        "candidate" to BHBody(extEmployeeId.toLong()),
                        "status" to DataManager.stringValueWithKey("BHSubmit")
                )

                BullhornServer.getBullHornRestNetworkInterface().applyJob(DataManager.stringValueWithKey("BHToken"), map)
                        .subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({ response ->
                            if (response.isSuccessful) {
                                // When notes are enabled, navigation waits for
                                // `createJobOrderNote`, which goes back whatever its outcome.
                                if (BullhornServer.isNoteEnabled) {
                                    createJobOrderNote(externalJob.orderId, externalJob.jobTitle)
                                } else {
                                    screen?.navigateBack()
                                }
                            } else {
                                screen?.showMessage(response.message())
                            }
                            // This runs right after the note request starts, so loading is hidden
                            // while the note is still pending.
                            screen?.hideLoading()
                        }, { error ->
                            screen?.hideLoading()
                            (error as java.lang.Throwable).printStackTrace()
                        })?.let { subscription?.add(it) }
            }
        } ?: screen?.showMessage("We are validating your profile. Please try again later.")

    }

    private fun createJobOrderNote(jobOrderId: Long?, jobOrderTitle: String?) {
        // Either value may be null, so the map is typed `Any?`.
        val map = hashMapOf<String, Any?>(
                "joborder_id" to jobOrderId,
                "joborder_title" to jobOrderTitle
        )

        // Both handlers navigate back, so a failed note never keeps the user on this screen after
        // a successful apply.
        Server.getInstance().createJobOrderNote(UserAuth.getAuthToken(context), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    screen?.navigateBack()
                }, { error ->
                    screen?.navigateBack()
                    (error as java.lang.Throwable).printStackTrace()
                })?.let { subscription?.add(it) }
    }

    private fun applyRGSJob(externalJob: BaseJobSearchItem) {
        screen?.showLoading()
        // RGS uses the employee id that `getProfileInfo` stored through UserAuth rather than
        // `userProfile`; an empty or non-numeric value becomes 0 in the map below.
        val extEmployeeId = UserAuth.getUserEmployeeId(context)

        val map = hashMapOf<String, Any?>(
                "candidateERecruitId" to (extEmployeeId.toLongOrNull() ?: 0L),
                "positionERecruitId" to externalJob.orderId
        )

        val subscription = RGSServer.getRGSNetworkInterface()?.apply(DataManager.stringValueWithKey("RGSToken"),
                map, externalJob.getRGSDepartment()?.brandCode)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response ->
                    when (response.isSuccessful) {
                        true -> {
                            // A refresh event of the RGS jobs type is posted before navigating
                            // back, matching the dynamic apply path.
                            EventBus.getInstance().putRefreshDataEvent(arrayListOf(RefreshDataEvent().apply {
                                this.setTypeMyRgsJobs()
                            }))
                            screen?.navigateBack()
                        }
                        false -> screen?.showMessage(response.message())
                    }
                    screen?.hideLoading()
                }, { error ->
                    screen?.hideLoading()
                    (error as java.lang.Throwable).printStackTrace()
                })
        subscription?.let { this.subscription?.add(it) }

    }

    fun showDirectionsWithGoogleMaps(latLng: LatLng) {
        // Only forwards to the screen; nothing happens when no screen is attached.
        screen?.startNavigation(latLng)
    }

    fun submitLogin(user: String, pw: String, context: Context) {
        // Login sends the credentials together with the configured app id; this request is not
        // added to `subscription`.
        val params = hashMapOf<String, Any>(
                "username" to user,
                "password" to pw,
                "app_id" to Config.getInstance().appId
        )
        Server.getInstance().rxLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        response?.let {
                            response.body()?.let {
                                // The response and the credentials are saved before any config is
                                // set up, so later steps can read the logged-in state.
                                UserAuth.saveUserResponse(context, it)
                                UserAuth.setUserCredentialsToSave(context, user, pw)
                                FirebaseEventLogger.logUserProperty(context, "LOGGED_IN", "TRUE")
                                // This must run before the map below is built, because it sets the
                                // selected marketplace whose ID is read there.
                                setConfigFromUserData(context, it)
                                getSelectedMarketplaceConfigData(hashMapOf(
                                        "app_token" to Config.getInstance().apiToken,
                                        "market_place_id" to Config.getInstance().selectedMarketplace.getID().toString()
                                ), it)
                            }

                        }
                    } else {
                        // On failure, loading is hidden and a message is shown only when a screen
                        // is attached.
                        screen?.let {
                            it.hideLoading()
                            screen?.showMessage("Login unsuccessful")
                        }

                    }
                }, { error ->
                    screen?.let {
                        it.hideLoading()
                        screen?.showMessage("Login unsuccessful")
                    }
                })
    }

    /**
     * Skips an empty candidate id or a null position; otherwise it adds the position id to the
     * string set stored under a key that includes the candidate id.
     */
    private fun storeAppliedJobId(candidateId: String, positionId: Long?) {
        if (candidateId.isNotEmpty() && positionId != null) {
            val storedSet = DataManager.stringSetWithKey("employee.id.$candidateId", setOf())
            storedSet.add("${positionId}")
            DataManager.putStringSetWithKey("employee.id.$candidateId", storedSet)
        }
    }

    private fun setConfigFromUserData(ctx: Context, userResponse: UserResponse) {
        // Marks the user as logged in first; the later steps set the marketplace, the PeopleNet
        // service, the config info and push registration.
        UserAuth.login(ctx, userResponse)

        configureSelectedMarketplace(userResponse)
        PeopleNetServer.initializePeopleNetService(userResponse.apiInfoList)
        DataManager.setConfigInfo(userResponse.configInfo)
        LoginPresenter.sendRegistrationToServer(null)
    }

    private fun configureSelectedMarketplace(userResponse: UserResponse) {
        // Builds a Marketplace holding only the id and name from the login response, which is
        // enough for the ID read in `submitLogin`.
        val marketplace = Marketplace()
        marketplace.market_place_id = userResponse.market_place_info.getID()
        marketplace.name = userResponse.market_place_info.name
        Config.getInstance().setSelectedMarketplace(marketplace)
    }

    private fun getSelectedMarketplaceConfigData(requestBody: HashMap<String, String>, userResponse: UserResponse?) {
        val observables = ArrayList<Observable<*>>()

        val instance = Server.getInstance()
        // Both calls send the same body, which carries the app token and the marketplace id.
        val initialDataCall = instance.rxGetInitialData(requestBody)
        observables.add(initialDataCall)
        val initialAttributesCall = instance.rxGetInitialAttributes(requestBody)
        observables.add(initialAttributesCall)

        // `zip` emits only when both calls respond, and the array keeps list order: initial data,
        // then attributes.
        Observable.zip(observables, { args -> return@zip args })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val initialDataResponse = response[0] as Response<InitialDataResponse>
                    val initialAttributesResponse = response[1] as Response<InitialAttributesResponse>
                    // A throw inside the success handler makes RxJava dispose the stream and pass
                    // the exception to the error handler below, which shows "Login unsuccessful".
                    if (!initialDataResponse.isSuccessful || initialDataResponse.body() == null) {
                        throw Throwable(initialDataResponse.message())
                    }

                    if (!initialAttributesResponse.isSuccessful || initialAttributesResponse.body() == null) {
                        throw Throwable(initialAttributesResponse.message())
                    }

                    Config.getInstance().setSelectedMarketplaceInitialDataResponse(initialDataResponse.body())
                    Config.getInstance().setSelectedMarketplaceInitialAttributesResponse(initialAttributesResponse.body())
                    // `!!` is safe at this point because a null body was rejected above.
                    DataManager.setKeyAttribute(initialDataResponse.body()!!.getKeyAttribute())

                    // When no `userResponse` is passed, the config is stored but no next screen is
                    // opened.
                    userResponse?.let {
                        showNextScreen(it)
                    }

                }, { error ->
                    Log.d(TAG, error.localizedMessage ?: error.toString())
                    FirebaseCrashlytics.getInstance().recordException(error)
                    screen?.hideLoading()
                    screen?.showMessage("Login unsuccessful")
                })
    }

    fun getToken(): String? {
        // Returns the token synchronously, which can be null if Firebase has not generated one
        // yet.
        return FirebaseInstanceId.getInstance().token
    }

    /**
     * Sends the current FCM instance ID token to the server.
     */
    fun sendRegistrationToServer() {
        // Fetches the instance id asynchronously and sends the new token together with the last
        // stored one, so the server can replace the old token.
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val update = PushTokenUpdate(
                                pushToken = task?.getResult()?.token,
                                oldPushToken = UserAuth.getLastPushToken(DataManager.getContext()),
                                appId = Config.getInstance().getAppId())

                        val call = Server.getInstance().setPushNotification(
                                UserAuth.getAuthToken(DataManager.getContext()), update)
                        call.enqueue(object : Callback<BaseResponse> {
                            // Failures are ignored, and the last token stays unchanged, so the
                            // next attempt sends the same old token.
                            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                            }

                            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                                if (response.isSuccessful) {

                                    // Saving the token only after the server accepts it keeps the
                                    // stored "old" token in step with the server.
                                    UserAuth.setLastPushToken(DataManager.getContext(), task.getResult()?.token)
                                    Log.d("PushTokenUpdate", "TOKEN REFRESHED ON VELVOTIA API")
                                }
                            }

                        })
                    }
                }
    }

    private fun showNextScreen(userResponse: UserResponse) {

        // Requesters go to their main screen with their locations; everyone else goes to the
        // provider screen with their status.
        if (userResponse.isRequester) {
            screen?.startRequesterMainActivity("user_locations", userResponse.getLocationList())
        } else {
            val status = userResponse.getStatus()
            screen?.startProviderMainActivity(status, userResponse.enterprise_info != null, userResponse.isFirstLogin())
            var isApproved = true
            // A provider counts as approved unless the status is denied or waiting for approval;
            // the flag is saved after the screen is started.
            if (status == Constants.PROVIDER_DENIED || status == Constants.WAITING_FOR_APPROVAL) {
                isApproved = false
            }
            DataManager.putBoolValueWithKey("provider_approved", isApproved)
        }
    }

    private fun createFieldsString(): String {
        // Builds a comma-separated field list with no trailing comma, passed to the Bullhorn
        // details request.
        val sb = StringBuilder()
        sb.append("id,")
        sb.append("title,")
        sb.append("publicDescription,")
        sb.append("startDate,")
        sb.append("dateEnd,")
        sb.append("dateAdded,")
        sb.append("payRate,")
        sb.append("customDate1,")
        sb.append("address,")
        sb.append("categories,")
        sb.append("isDeleted,")
        sb.append("customText1")
        return sb.toString()
    }

    /**
     * These three dialog callbacks have empty bodies, so cancel, error and success from the
     * fingerprint dialog change nothing in this presenter.
     */
    override fun canceled() {

    }

    override fun fingerprintAuthError() {

    }

    override fun fingerprintAuthSuccess() {

    }
    /**
     * Shared between `initCipher`, which initialises the cipher from a key in `keyStore`, and the
     * dialog setup, which wraps the cipher.
     */
    private var keyStore: KeyStore? = null
    private var cipher: Cipher? = null


    /**
     * Configures a non-cancelable dialog with this presenter as callback, the saved fingerprint
     * stage and a crypto object when `cipher` is set, then returns true.
     */
    private fun shouldShowFingerPrintAuthDialog(): Boolean {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isFingerprintAuthAvailable()) {
            val fingerprintAuthDialog = FingerprintAuthenticationDialogFragment()
            fingerprintAuthDialog.setFingerprintCallback(this)
            fingerprintAuthDialog.setCryptoObject(cipher?.let { FingerprintManager.CryptoObject(it) })
            fingerprintAuthDialog.setStage(DataManager.getUserFingerPrintStage())
            fingerprintAuthDialog.isCancelable = false
            return true
        }

        return false
    }

    private fun isFingerprintAuthAvailable(): Boolean = isFingerScannerAvailableAndSet()


    /**
     * Requires API 23 or higher and an attached screen; it returns false when there is no
     * hardware, and otherwise returns whether at least one fingerprint is enrolled.
     */
    private fun isFingerScannerAvailableAndSet(): Boolean {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && screen != null) {
            val mFingerprintManager = context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager

            if (!mFingerprintManager.isHardwareDetected) {
                return false
            }

            return mFingerprintManager.hasEnrolledFingerprints()
        }

        return false
    }

    fun initCipher(): Boolean {

        try {
            // Builds an AES cipher in CBC mode with PKCS7 padding from the keystore property
            // constants.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7)
            // `load(null)` initialises the keystore; a missing key, or one that is not a
            // `SecretKey`, returns false.
            keyStore?.load(null)
            val key = keyStore?.getKey(KEY_NAME, null) as? SecretKey ?: return false
            // The key is used in encrypt mode; `KeyPermanentlyInvalidatedException` is a subclass
            // of `InvalidKeyException`, so an invalidated key also ends in false.
            cipher?.init(Cipher.ENCRYPT_MODE, key)
            DataManager.getUserFingerPrintStage()
            return true
        } catch (e: InvalidKeyException) {
            return false
        } catch (e: KeyStoreException) {
            return false
        } catch (e: CertificateException) {
            return false
        } catch (e: UnrecoverableKeyException) {
            return false
        } catch (e: IOException) {
            return false
        } catch (e: NoSuchAlgorithmException) {
            return false
        } catch (e: NoSuchPaddingException) {
            return false
        }

    }

}
