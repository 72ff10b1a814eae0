/*
 * Drives a registration screen through IRegisterScreen: it loads initial data and registration
 * info from Server, builds and submits the registration form, and reports the outcome in a dialog
 * that signs the user in after success. Construction requests the initial data, whose
 * terms_conditions entry decides whether handleNextButton shows the terms first or submits at
 * once. Submission either sends the form directly or first uploads every attached file, with
 * pendingUploads counting down so the last success triggers the register call. When the
 * registration info includes erecruit_owner_id, a selected address starts a widening branch search
 * whose matching branch supplies eRecruitId, which sendRegistrationForm writes into the form.
 * LinkedIn sign-up runs in GlobalScope coroutines that fetch profile and email over HTTPS and hand
 * them back on the main thread, while RxJava work is kept in one CompositeDisposable that
 * detachScreen disposes.
 */
package com.velvotia.serveturelibrary.common.registration

import android.content.DialogInterface
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.common.registration.linkedIn.Element
import com.velvotia.serveturelibrary.common.registration.linkedIn.ElementEmail
import com.velvotia.serveturelibrary.common.registration.linkedIn.Identifier
import com.velvotia.serveturelibrary.common.registration.linkedIn.LinkedInEmailModel
import com.velvotia.serveturelibrary.common.registration.linkedIn.LinkedInProfileModel
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSNetworkInterface
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.model.response.BaseResponse
import com.velvotia.serveturelibrary.model.response.FileUploadResponse
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.model.response.RegistrationInfoResponse
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm
import com.velvotia.serveturelibrary.model.serverRequest.UserType
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen calls from Retrofit callbacks and LinkedIn coroutines run whenever their response
 * arrives; only the RxJava subscriptions held in compositeDisposable are cut off by detachScreen.
 */
class RegisterPresenter(screen: IRegisterScreen?) :
    Presenter<IRegisterScreen?, Void?>(screen, null) {

    /**
     * Set to true by regInfo when the server's registration info contains an erecruit_owner_id
     * field; it gates both the branch search on address selection and writing eRecruitId into the
     * form.
     */
    private var shouldPopulateERecruitId = false
    /**
     * Zero means no id is known yet; it is filled by setERecruitId or by a successful branch
     * search.
     */
    private var eRecruitId = 0
    /**
     * When true and eRecruitId is nonzero, onUserAddressSelected keeps the job's id instead of
     * searching branches.
     */
    private var isERecruitIdFromJob = false
    /**
     * Becomes true only after the initial-data response arrives with a terms_conditions entry;
     * until then handleNextButton sends the form directly.
     */
    private var isTermsAndConditionsEnabled = false
    private var brandCode: String? = null
    /**
     * Number of file uploads still outstanding for the current submission; it only changes on the
     * main thread because of observeOn, so the countdown in uploadResume runs on one thread.
     */
    private var pendingUploads = 0

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Runs during construction, after the fields declared above and before TAG and
     * linkedInErrorHandler further down are initialized, so code reached from here must not rely
     * on those two.
     */
    init {
        // Reading the property is what sends the initial-data request; its value is just Unit.
        initialData
    }

    /**
     * Each read of this property sends a new registration-info request; the callback hides the
     * loading bar on a successful response or on a failure.
     */
    val regInfo: Unit
        get() {
            val requestParams = HashMap<String, String>()
            // user_type and market_place_id are sent together and only when a marketplace is
            // selected; otherwise the request carries no parameters.
            if (Config.getInstance().selectedMarketplace != null) {
                requestParams["user_type"] = "" + UserType().userType
                requestParams["market_place_id"] =
                    "" + Config.getInstance().selectedMarketplace.getID()
            }

            val call = Server.getInstance().getRegInfo(requestParams)
            call.enqueue(object : Callback<RegistrationInfoResponse?> {
                override fun onResponse(
                    call: Call<RegistrationInfoResponse?>,
                    response: Response<RegistrationInfoResponse?>
                ) {
                    if (response.isSuccessful) {
                        screen!!.useRegInfo(response.body()!!.registrationInfo)
                        screen!!.hideLoadingBar()

                        // The marketplace_screeners entry in the default initial data picks the
                        // first step: screener questions when present, otherwise the personal
                        // fragment.
                        if (Config.getInstance().defaultInitialDataResponse.getGeneralName(
                                "marketplace_screeners"
                            ) != null
                        ) {
                            screen?.showApplyQuestions()
                        } else {
                            screen?.showPersonalFragment(true)
                        }

                        // Only the presence of the field matters, and nothing in this class sets
                        // the flag back to false, so a later response without the field leaves it
                        // set.
                        for (item in response.body()!!.registrationInfo) {
                            if (item.name.equals("erecruit_owner_id")) {
                                shouldPopulateERecruitId = true
                                break
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<RegistrationInfoResponse?>, t: Throwable) {
                    // Only the cause's stack trace is printed; a throwable without a cause prints
                    // nothing.
                    val cause = t.cause
                    (cause as java.lang.Throwable?)?.printStackTrace()
                    screen?.hideLoadingBar()
                }
            })
        }

    /**
     * The eRecruitId is resolved into the registration manager before createRegistrationForm
     * builds the form, so these two steps must keep this order.
     */
    fun sendRegistrationForm() {
        if (shouldPopulateERecruitId) {
            addErecruitId()
        }

        registerNewUser(screen!!.getRegistrationManager().createRegistrationForm())
    }

    /**
     * Passing erecruitFromJob as true protects a nonzero id from being replaced by the branch
     * search in onUserAddressSelected.
     */
    fun setERecruitId(erecruitId: Int, erecruitFromJob: Boolean) {
        this.eRecruitId = erecruitId
        this.isERecruitIdFromJob = erecruitFromJob
    }

    fun setBrandCode(brandCode: String?) {
        this.brandCode = brandCode
    }

    /**
     * A network failure sends the user to login and closes this screen, while an unsuccessful HTTP
     * response is ignored and leaves the terms step disabled.
     */
    private val initialData: Unit
        get() {
            val request = HashMap<String, String>()
            // The app token is always sent; the marketplace id only when one is selected.
            val token = Config.getInstance().apiToken
            request["app_token"] = token
            if (Config.getInstance().selectedMarketplace != null) {
                request["market_place_id"] = "" + Config.getInstance().selectedMarketplace.getID()
            }

            val call = Server.getInstance().getInitialData(request)
            call.enqueue(object : Callback<InitialDataResponse?> {
                override fun onResponse(
                    call: Call<InitialDataResponse?>,
                    response: Response<InitialDataResponse?>
                ) {
                    if (response.isSuccessful) {
                        setTermsAndConditions(response.body())
                    }
                }

                override fun onFailure(call: Call<InitialDataResponse?>, t: Throwable) {
                    screen!!.startLoginActivity()
                    screen!!.close()
                }
            })
        }

    /**
     * Shows the loading bar, which callRegisterAPI or the upload callbacks hide later.
     */
    fun registerNewUser(registrationForm: RegistrationForm?) {
        screen!!.showLoadingBar()

        if (registrationForm != null && registrationForm.hasFileUpload) {
            // The registration call is sent once the last file has been uploaded
            val fileList = registrationForm.fileUriList
            // With three files the count starts at 3 and each successful upload lowers it;
            // whichever finishes third brings it to 0 and sends the registration. A rejected or
            // failed upload only hides the loading bar, so the count stays above 0 and that
            // submission is never sent.
            pendingUploads = fileList.size
            // Registration waits for every upload to succeed, since all uploads are started
            // together and may finish in any order.
            for (data in fileList) {
                uploadResume(data.second, data.first)
            }
        } else {
            // A null form also takes this branch and is handed to the server call unchanged.
            callRegisterAPI(registrationForm)
        }
    }

    /**
     * actually calling to register user
     */
    private fun callRegisterAPI(registrationForm: RegistrationForm?) {
        // On success, closing the dialog in any way calls signInUser with this same form, because
        // sign-in is tied to the dismiss listener rather than to the OK button.
        val call = Server.getInstance().registerNewUser(registrationForm)
        call.enqueue(object : Callback<BaseResponse?> {
            override fun onResponse(
                call: Call<BaseResponse?>,
                response: Response<BaseResponse?>
            ) {
                // For staffmark the loading bar stays visible after the response, including when
                // the response is an error.
                if (AppConfig.getAppName(Config.getInstance().appId) !== AppName.staffmark) {
                    screen!!.hideLoadingBar()
                }
                if (response.isSuccessful) {
                    val baseResponse = response.body()

                    val builder = AlertDialog.Builder(
                        screen!!.context
                    )
                    // The server's own success flag, not the HTTP status, chooses between the
                    // success and the error dialog.
                    if (baseResponse!!.isSuccess) {
                        builder.setTitle(
                            LanguageManager
                                .getInstance().getString(R.string.alert_popup_success)
                        )
                        // A configured apply_message text takes priority; otherwise the localized
                        // default message is formatted with the selected marketplace name.
                        if (Config.getInstance().defaultInitialDataResponse.getGeneralName("apply_message") != null
                            && Config.getInstance().defaultInitialDataResponse.getGeneralName(
                                "apply_message"
                            ).data_content != null
                        ) {
                            builder.setMessage(
                                Config.getInstance()
                                    .defaultInitialDataResponse.getGeneralName("apply_message").data_content
                            )
                        } else {
                            builder.setMessage(
                                LanguageManager.getInstance().getString(
                                    R.string.registration_success_message,
                                    Config.getInstance().selectedMarketplace.getName()
                                )
                            )
                        }
                    } else {
                        builder.setTitle("Error")
                        builder.setMessage(baseResponse.message)
                    }
                    builder.setPositiveButton(
                        LanguageManager
                            .getInstance().getString(R.string.alert_popup_OK)
                    ) { dialog: DialogInterface, i: Int -> dialog.dismiss() }

                    builder.setOnDismissListener { dialogInterface: DialogInterface? ->
                        if (baseResponse.isSuccess) {
                            screen!!.signInUser(registrationForm)
                        }
                    }

                    builder.create().show()
                } else {
                    // An unsuccessful HTTP response shows no dialog; it is only logged to
                    // Crashlytics.
                    FirebaseCrashlytics.getInstance()
                        .log("E/Exception:registerNewUser response error: " + response.message())
                }
            }

            override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                (t as java.lang.Throwable).printStackTrace()
                // Network failures are recorded as non-fatal exceptions and end the loading state.
                FirebaseCrashlytics.getInstance().recordException(t)
                screen!!.hideLoadingBar()
            }
        })
    }

    private fun addErecruitId() {
        // Hands the current eRecruitId, which may still be 0, to the registration manager under
        // the erecruit_owner_id field name.
        screen!!.getRegistrationManager().resolveCountItem(eRecruitId, "erecruit_owner_id")
    }

    /**
     * If using erecruit_owner_id, it is populated from the branch closest to the user address.
     * @param latitude used to call closest branch
     * @param longitude used to call closest branch
     */
    fun onUserAddressSelected(latitude: Double, longitude: Double) {
        // Searches when the form has the field and either no id is known or the id did not come
        // from a job, so an id from an earlier branch search is replaced when a new address is
        // chosen.
        if (shouldPopulateERecruitId && (eRecruitId == 0 || !isERecruitIdFromJob)) {
            getErecruitFromBranches(DEFAULT_BRANCH_SEARCH_DISTANCE, latitude, longitude)
        }
    }

    /**
     * Search for branches by latitude and longitude with twice the previous radius. If no branch
     * matches this marketplace, double the distance and search again.
     *
     * Search iterations stop once the radius exceeds the limit.
     *
     * @param lastDistance radius of the previous search, doubled for this one
     * @param latitude address lat
     * @param longitude address long
     */
    private fun getErecruitFromBranches(lastDistance: Int, latitude: Double, longitude: Double) {
        // The radius is doubled before the limit check: starting from 25 the searches use 50, 100,
        // 200, 400, 800, 1600 and 3200 miles, and the next step at 6400 exceeds the limit, so at
        // most seven searches are made.
        var lastDistance = lastDistance
        lastDistance *= 2

        Log.d(TAG, "Calling search closest branch with distance: $lastDistance miles.")

        if (lastDistance > BRANCH_DISTANCE_LIMIT) {
            Log.d(TAG, "Branch distance limit reached.")
            // Resets the next button once the radius is exhausted; eRecruitId keeps whatever value
            // it had.
            screen!!.setNextButton(false, "")
            return
        }

        // The next button stays in its waiting state while searching; it is reset when the search
        // ends or when no network interface is available.
        screen!!.setNextButton(true, LanguageManager.getInstance().getString(R.string.general_wait))

        // Without a network interface the search is abandoned and the next button leaves its
        // waiting state.
        val rgsNetworkInterface: RGSNetworkInterface? = RGSServer.getRGSNetworkInterface()
        if (rgsNetworkInterface == null) {
            screen!!.setNextButton(false, "")
            return
        }

        val searchBranchesCall = rgsNetworkInterface.getBranchesCoordinates(
            DataManager.stringValueWithKey("RGSToken"),
            lastDistance,
            latitude,
            longitude
        )
        // Snapshot of this round's doubled radius, handed to the next round so it doubles from
        // here.
        val finalLastDistance = lastDistance
        compositeDisposable.add(
            searchBranchesCall
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.isSuccessful) {
                            val branches = response.body()!!

                            // From list of branches, match with this marketplace
                            val branch = getClosestMatchingBrandCodeBranch(branches)

                            // No branch carries this marketplace's brand code: the recursive call
                            // repeats the search with the same coordinates and a doubled radius,
                            // setting the waiting state again.
                            if (branch == null) {
                                // Didn't find something, call again recursively
                                getErecruitFromBranches(finalLastDistance, latitude, longitude)
                            } else {
                                screen!!.setNextButton(false, "")
                                // The found branch's default owner id replaces eRecruitId, while
                                // isERecruitIdFromJob keeps its value.
                                eRecruitId = branch.defaultOwnerId!!
                            }
                        } else {
                            screen!!.setNextButton(false, "")
                        }
                    },
                    { throwable ->
                        screen!!.setNextButton(false, "")
                        (throwable as java.lang.Throwable).printStackTrace()
                    }
                ))
    }

    /**
     * From list of branches for this marketplace, get the closest match
     * @param branches all branchces returned for lat and long
     * @return closest matching element or null if not found
     */
    private fun getClosestMatchingBrandCodeBranch(branches: List<RGSBranch>): RGSBranch? {
        // Returns the first branch in the server's list order whose brandCode equals any
        // comma-separated code of the marketplace's app_brand_code, ignoring case; codes are not
        // trimmed. For codes "AB,cd" and branches coded "CD" then "ab", the "CD" branch is
        // returned.
        val marketplace = Config.getInstance().selectedMarketplace
        if (marketplace != null) {
            if (marketplace.getGeneralName("app_brand_code") != null) {
                val brandCode =
                    marketplace.getGeneralName("app_brand_code").data_content
                val required = brandCode.split(",").toTypedArray()
                for (item in branches) {
                    for (code in required) {
                        if (item.brandCode.equals(code, ignoreCase = true)) {
                            return item
                        }
                    }
                }
            }
        }
        // Null when no marketplace is selected, it has no app_brand_code, or no branch matches.
        return null
    }

    /*
      =================================================================
      ==                      Screen Interaction                     ==
      =================================================================
     */
    fun showAppSettings() {
        screen!!.navigateToAppSettings()
    }

    fun startImageHandling() {
        screen!!.startImageHandling()
    }

    /**
     * These selection checks only forward the id to the screen and return its answer.
     */
    fun genderSelected(id: Int): Boolean {
        return screen!!.isGenderSelected(id)
    }

    fun accountSelected(id: Int): Boolean {
        return screen!!.isAccountSelected(id)
    }

    fun emailSelected(id: Int): Boolean {
        return screen!!.isEmailSelected(id)
    }

    fun textSelected(id: Int): Boolean {
        return screen!!.isTextSelected(id)
    }

    /**
     * Scans all general data; each terms_conditions entry enables the terms and stores its content
     * in the shared companion field, so with several entries the last one wins.
     */
    private fun setTermsAndConditions(initialData: InitialDataResponse?) {
        if (initialData != null) {
            val termsList = initialData.generalData
            if (termsList != null) {
                for (element in termsList) {
                    if (element.data_name.equals("terms_conditions", ignoreCase = true)) {
                        isTermsAndConditionsEnabled = true
                        termsAndConditions = element.data_content
                    }
                }
            }
        }
    }

    /**
     * Depends on the initial-data response from construction having arrived; before that the form
     * is sent without the terms step.
     */
    fun handleNextButton() {
        if (isTermsAndConditionsEnabled) {
            screen!!.showTermsAndConditionsFragment()
        } else {
            sendRegistrationForm()
        }
    }

    override fun detachScreen() {
        super.detachScreen()
        // A disposed CompositeDisposable stays disposed and RxJava disposes anything added to it
        // later right away, so a search or upload started after detaching is cancelled as soon as
        // it is added.
        compositeDisposable.dispose()
    }

    private val TAG: String = "RegisterPresenter"

    /** Logs a failed LinkedIn request instead of letting it crash the app. */
    private val linkedInErrorHandler = CoroutineExceptionHandler { _, e -> Log.e(TAG, "LinkedIn request failed", e) }

    /** The screen, for the LinkedIn functions beside this class. */
    val registerScreen: IRegisterScreen? get() = screen

    /**
     * Runs in GlobalScope on Dispatchers.Default, so detachScreen does not cancel it; exceptions
     * from requestLinkedInAccessToken are only logged.
     */
    fun linkedInRequestForAccessToken(linkedinCode: String) {
        GlobalScope.launch(Dispatchers.Default + linkedInErrorHandler) {
            // Background thread here
            requestLinkedInAccessToken(linkedinCode, this@RegisterPresenter)
        }
    }

    /**
     * The access token is appended as a query parameter to a request for id, names and the profile
     * picture streams.
     */
    fun fetchlinkedInUserProfile(persmissionToken: String?) {
        var requestURLString =
            "https://api.linkedin.com/v2/me?projection=(id,firstName,lastName,profilePicture(displayImage~:playableStreams))&oauth2_access_token="
        requestURLString = requestURLString + persmissionToken
        // An HTTP error status makes inputStream throw, and that exception, like a parse or index
        // error, is logged by linkedInErrorHandler and ends the chain before the email request.
        GlobalScope.launch(Dispatchers.Default + linkedInErrorHandler) {
            // Background thread here
            val url = URL(requestURLString)
            val httpsURLConnection =
                url.openConnection() as HttpsURLConnection
            httpsURLConnection.requestMethod = "GET"
            httpsURLConnection.doInput = true
            httpsURLConnection.doOutput = false

            val responseStream = httpsURLConnection.inputStream
            val stringResonse = responseStream.bufferedReader().use { it.readText() }

            val gson = Gson()
            val linkedInProfileModel: LinkedInProfileModel =
                gson.fromJson(stringResonse, LinkedInProfileModel::class.java)
            Log.d("LinkedIn Id: ", linkedInProfileModel.id)
            // Only the enUS localized names are read, both for logging and for the email step.
            Log.d("LinkedIn First Name: ", linkedInProfileModel.firstName.localized.enUS)
            Log.d("LinkedIn Last Name: ", linkedInProfileModel.lastName.localized.enUS)
            // Takes the third display image element and its first identifier as the profile
            // picture URL, so the response must hold at least three elements.
            val linkedIn = (linkedInProfileModel
                .profilePicture.displayImage.elements[2]
                    as Element).identifiers[0] as Identifier
            Log.d("LinkedIn Profile URL: ", linkedIn.identifier)

            // Starts the email request as its own coroutine, passing along the token and profile
            // data.
            fetchLinkedInEmailAddress(
                persmissionToken,
                linkedInProfileModel.firstName.localized.enUS,
                linkedInProfileModel.lastName.localized.enUS,
                linkedIn.identifier
            )
        }
    }

    /**
     * Reads the first email from the emailAddress endpoint, then registers the LinkedIn user on
     * the main thread with the names and picture gathered earlier.
     */
    fun fetchLinkedInEmailAddress(
        persmissionToken: String?,
        firstName: String,
        lastName: String,
        profileImg: String
    ) {
        var apiUrl =
            "https://api.linkedin.com/v2/emailAddress?q=members&projection=(elements*(handle~))&oauth2_access_token="
        apiUrl = apiUrl + persmissionToken

        GlobalScope.launch(Dispatchers.Default + linkedInErrorHandler) {

            // Background thread here
            val url = URL(apiUrl)
            val httpsURLConnection =
                url.openConnection() as HttpsURLConnection
            httpsURLConnection.requestMethod = "GET"
            httpsURLConnection.doInput = true
            httpsURLConnection.doOutput = false

            val responseStream = httpsURLConnection.inputStream
            val stringResonse = responseStream.bufferedReader().use { it.readText() }

            val gson = Gson()
            val linkedInEmailModel: LinkedInEmailModel =
                gson.fromJson(stringResonse, LinkedInEmailModel::class.java)

            val email =
                (linkedInEmailModel.elements[0] as ElementEmail).elementHandle.emailAddress
            Log.d("LinkedIn Email: ", email)

            // This is a child of the outer coroutine, so an exception in registerLinkedInUser also
            // reaches linkedInErrorHandler.
            launch(Dispatchers.Main) {
                registerLinkedInUser(
                    this@RegisterPresenter,
                    firstName,
                    lastName,
                    email,
                    profileImg
                )
            }
        }
    }

    /**
     * Uploads one attached file as the multipart part named file with the user's auth token,
     * reports its server key to the screen and counts down pendingUploads.
     */
    private fun uploadResume(
        uri: Uri,
        fileName: String
    ) {
        val resolver = screen!!.context.contentResolver
        // The request body is built from the screen's content resolver and the file's content URI.
        val requestFile = ContentUriRequestBody(resolver, uri)
        val resumeAttachment =
            MultipartBody.Part.createFormData("file", fileName, requestFile)

        val disposable = Server.getInstance().uploadResume(
            UserAuth.getAuthToken(screen!!.context), resumeAttachment
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response: Response<FileUploadResponse?> ->
                if (response.isSuccessful) {
                    // fileKey may be null and is passed on as is, together with the original file
                    // name.
                    if (screen != null) screen!!.resumeUploaded(
                        response.body()?.fileKey,
                        fileName
                    )

                    pendingUploads--
                    if (pendingUploads == 0) {
                        // A new form is created here rather than reusing the one given to
                        // registerNewUser, so it is built after every resumeUploaded call has run.
                        callRegisterAPI(screen!!.getRegistrationManager().createRegistrationForm())
                    }
                } else {
                    if (screen != null) screen!!.hideLoadingBar()
                }
            }, Consumer { e ->
                if (screen != null) screen!!.hideLoadingBar()
                (e as java.lang.Throwable).printStackTrace()
            })

        // Kept so detachScreen cancels uploads still in flight.
        compositeDisposable.add(disposable)
    }

    /**
     * termsAndConditions is shared by all instances and outlives detaching; the first branch
     * search uses twice 25, that is 50 miles, and the limit evaluates to 3200 miles, a radius that
     * is still searched.
     */
    companion object {
        /**
         * Retrieved from API, should NOT be hardcoded
         */
        var termsAndConditions: String? = null

        /**
         * Radius in miles passed to the first branch search, doubled before searching
         */
        private const val DEFAULT_BRANCH_SEARCH_DISTANCE = 25

        /**
         * Maximum branch search radius in miles.
         */
        private const val BRANCH_DISTANCE_LIMIT = 100 * 16 * 2
    }
}
