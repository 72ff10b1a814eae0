/*
 * Keeps Bullhorn settings and Retrofit services in one process-wide singleton.
 * initializeBullhornService copies the matching credentials into the public fields and stores two
 * statuses through DataManager. The auth and login getters build their service once from those
 * URLs and cache it until the next initialization. The REST getter follows the URL a login stored
 * under "BHRestUrl". The interfaces declare the endpoints for each stage, and the two response
 * classes hold the token and job bodies.
 */
package com.velvotia.serveturelibrary.jobsearch.server.bullhorn

import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHExternalJob
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHLogin
import com.velvotia.serveturelibrary.model.ApiInfo
import com.velvotia.serveturelibrary.util.DataManager
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Bullhorn job search: credentials and URLs come from the api_info entry with id 4. Login runs
 * through the auth service (authorize gives a code, the code gives an access token), then the
 * login service gives the REST token and the REST URL that the REST service is built on.
 */
object BullhornServer {
    /**
     * Only api entries with this id are read; all others are skipped.
     */
    private const val BULLHORN_API_ID = 4

    /**
     * Initialization does not reset these fields. A credential missing from a later list keeps its
     * earlier value.
     */
    var ClientID: String = ""
    var ClientSecret: String = ""
    var APIUsername: String = ""
    var APIPassword: String = ""
    var BHAuthURL: String? = null
    var BHLoginURL: String? = null
    var BHSearchRestURL: String? = null
    /**
     * Set from String.toBoolean(), so only "true" in any letter case turns it on.
     */
    var isNoteEnabled: Boolean = false

    private var authInterface: BullhornAuthNetworkInterface? = null
    private var loginInterface: BullhornLoginNetworkInterface? = null
    private var restInterface: BullhornRestNetworkInterface? = null
    private var restInterfaceUrl: String? = null

    /**
     * Reads the Bullhorn credentials and stores the submission and decline statuses that
     * applications and cancellations send.
     */
    @JvmStatic
    fun initializeBullhornService(apis: List<ApiInfo>) {
        // Dropping the cached services makes the next getter rebuild them on the possibly new
        // URLs. The REST service is left alone because its getter compares the URL itself.
        authInterface = null
        loginInterface = null
        for (api in apis) {
            if (api.apiId != BULLHORN_API_ID) continue
            // Unknown field names are ignored. When a name repeats, in one entry or across several
            // id-4 entries, the last value wins.
            for (credential in api.credentials) {
                when (credential.fieldName) {
                    "bh_client_id" -> ClientID = credential.fieldValue
                    "bh_client_secret" -> ClientSecret = credential.fieldValue
                    "bh_api_username" -> APIUsername = credential.fieldValue
                    "bh_api_password" -> APIPassword = credential.fieldValue
                    "bh_auth_url" -> BHAuthURL = credential.fieldValue
                    "bh_login_url" -> BHLoginURL = credential.fieldValue
                    "bh_search_rest_url" -> BHSearchRestURL = credential.fieldValue
                    "bh_note_enabled" -> isNoteEnabled = credential.fieldValue.toBoolean()
                    "bh_submit_status" -> DataManager.putStringValueWithKey("BHSubmit", credential.fieldValue)
                    "bh_decline_status" -> DataManager.putStringValueWithKey("BHDecline", credential.fieldValue)
                }
            }
        }
    }

    /** Redirects are not followed: the code is read from the authorize call's Location header. */
    @JvmStatic
    fun getBullHornAuthNetworkInterface(): BullhornAuthNetworkInterface {
        // This needs initializeBullhornService to have set BHAuthURL first; otherwise the !!
        // throws NullPointerException.
        return authInterface ?: build(BHAuthURL!!, BullhornAuthNetworkInterface::class.java).also { authInterface = it }
    }

    @JvmStatic
    fun getBullHornLoginNetworkInterface(): BullhornLoginNetworkInterface {
        // Same precondition for BHLoginURL.
        return loginInterface ?: build(BHLoginURL!!, BullhornLoginNetworkInterface::class.java).also { loginInterface = it }
    }

    /** Built on the REST URL of the last login, stored under "BHRestUrl". */
    @JvmStatic
    fun getBullHornRestNetworkInterface(): BullhornRestNetworkInterface {
        // This throws until a login has stored a REST URL.
        val url = DataManager.stringValueWithKey("BHRestUrl")!!
        // If a new login stores a different URL, the service is rebuilt on it. The same URL reuses
        // the cached service.
        if (restInterface == null || restInterfaceUrl != url) {
            restInterface = build(url, BullhornRestNetworkInterface::class.java)
            restInterfaceUrl = url
        }
        return restInterface!!
    }

    /**
     * Each service gets its own OkHttpClient that logs request lines and status codes. Redirects
     * are off for all three services, not only auth. Retrofit's baseUrl throws unless the URL ends
     * with "/".
     */
    private fun <T> build(baseUrl: String, service: Class<T>): T {
        val client = OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .followRedirects(false)
            .build()
        return Retrofit.Builder()
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(service)
    }
}

/**
 * oAuthUser wraps the body in Response, so a 3xx or error status arrives as a value whose headers
 * and code the caller can read, instead of as an Observable error.
 */
interface BullhornAuthNetworkInterface {
    @GET("oauth/authorize")
    fun oAuthUser(@Query("client_id") clientId: String, @Query("username") username: String, @Query("password") password: String,
                  @Query("response_type") responseType: String, @Query("action") action: String): Observable<Response<ResponseBody>>

    /**
     * The code, client id, secret and grant type all go as query parameters, and the POST has no
     * body.
     */
    @POST("oauth/token")
    fun getToken(@Query("code") code: String, @Query("client_id") clientId: String, @Query("client_secret") clientSecret: String,
                 @Query("grant_type") grantType: String): Observable<Response<BHTokenResponse>>
}

/**
 * Login sends the access token, API version and session lifetime as query parameters. The decoded
 * body may be null.
 */
interface BullhornLoginNetworkInterface {
    @POST("login")
    fun login(@Query("access_token") accessToken: String, @Query("version") version: String,
              @Query("ttl") ttl: Int): Observable<Response<BHLogin?>>
}

interface BullhornRestNetworkInterface {
    /**
     * The fields parameter chooses which JobOrder fields come back. The token travels in the
     * BhRestToken header on every REST call.
     */
    @GET("entity/JobOrder/{id}")
    fun getJobDetails(@Header("BhRestToken") token: String?, @Path("id") jobId: Int,
                      @Query("fields") fields: String): Observable<Response<BHJobResponse>>

    @POST("entity/JobSubmission/{id}")
    fun cancelJob(@Header("BhRestToken") token: String?, @Path("id") jobSubmissionId: Int,
                  @Body changes: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<ResponseBody>>

    /**
     * The map becomes the JSON body of a PUT on the JobSubmission collection path, with no id.
     */
    @PUT("entity/JobSubmission")
    fun applyJob(@Header("BhRestToken") token: String?,
                 @Body submission: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<ResponseBody>>
}

/** Answer of the token call; the name is Bullhorn's JSON key. */
class BHTokenResponse {
    var access_token: String? = null
}

/** Bullhorn wraps a single entity in "data". */
class BHJobResponse {
    var data: BHExternalJob? = null
}
