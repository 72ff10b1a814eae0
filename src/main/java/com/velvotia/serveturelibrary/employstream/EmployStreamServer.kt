/*
 * Holds process-wide Retrofit clients for the EmployStream auth and REST APIs, together with the
 * partner settings they need. The auth client is built once, against a fixed base URL, when the
 * companion is first used. initializeESService must run first: it copies credentials and the REST
 * base URL from the matching mobile partner entry and starts token acquisition. After that,
 * getEmployStreamRestInterface can build the REST client, with an AuthenticationInterceptor
 * carrying those credentials. Tokens and their expiry are shared with that interceptor through
 * DataManager keys, which the two check methods read.
 */
package com.velvotia.serveturelibrary.employstream

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.itkacher.okhttpprofiler.OkHttpProfilerInterceptor
import com.velvotia.serveturelibrary.eventBus.EventBus
import com.velvotia.serveturelibrary.eventBus.provider.EmployStreamAuthenticatedEvent
import com.velvotia.serveturelibrary.model.response.MobilePartner
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class EmployStreamServer {

    companion object {
        private val AUTH_BASEURL = Server.localHost("https://auth.example")
        /**
         * Stays empty until initializeESService reads custom_url; while it is empty,
         * getEmployStreamRestInterface returns null.
         */
        private var REST_BASEURL = ""

        /**
         * The partner id whose partnerInfo supplies the credentials and REST base URL.
         */
        private val ES_MOBILE_PARTNER_ID = 1

        /**
         * Nullable so its creation can wait for REST_BASEURL, whereas the auth interface is always
         * assigned in init.
         */
        private var employStreamRestNetworkInterface: EmployStreamRestNetworkInterface? = null
        private lateinit var employStreamAuthNetworkInterface: EmployStreamAuthNetworkInterface

        /**
         * These default to empty and are filled by initializeESService; landingPage keeps its
         * previous value when an entry has no landing_page key.
         */
        private var clientId = ""
        private var clientSecret = ""
        private var audience = ""
        private var grantType = ""
        private var landingPage = ""

        private var is_tel_remote_job = false

        /**
         * Uses the same snake_case, lenient Gson setup as the REST client, so camelCase fields
         * such as accessToken match snake_case JSON names.
         */
        init {
            val builder = Retrofit.Builder()
                .client(
                    OkHttpClient.Builder()
                        .addInterceptor(
                            HttpLoggingInterceptor()
                                .setLevel(HttpLoggingInterceptor.Level.HEADERS))
                        .followRedirects(false)
                        .build()
                )
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                            .setLenient()
                            .create()
                    )
                )
                .baseUrl(AUTH_BASEURL)
                .build()

            employStreamAuthNetworkInterface = builder.create(EmployStreamAuthNetworkInterface::class.java)
        }

        /**
         * Built only once, on the first call after REST_BASEURL is set. The interceptor captures
         * the credentials current at that moment, so later changes to them or to the URL do not
         * reach an interface already created.
         */
        fun getEmployStreamRestInterface(): EmployStreamRestNetworkInterface? {
            if (employStreamRestNetworkInterface == null && REST_BASEURL!="") {
                val gson = GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .setLenient()
                    .create()

                // Logging is added before the auth interceptor, so it sees the outgoing request
                // before any token retry and only the final response; Authorization is redacted
                // from the log.
                val httpClient = OkHttpClient.Builder()
                    .addInterceptor(
                        HttpLoggingInterceptor()
                            .setLevel(HttpLoggingInterceptor.Level.BASIC)
                            .apply { redactHeader("Authorization") })
                    .addInterceptor(OkHttpProfilerInterceptor())
                    .addInterceptor(
                        AuthenticationInterceptor(employStreamAuthNetworkInterface, clientId, clientSecret, audience, grantType, landingPage)
                    )
                    .followRedirects(false)
                    .build()

                employStreamRestNetworkInterface =
                    Retrofit.Builder()
                        .client(httpClient)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .baseUrl(REST_BASEURL)
                        .build()
                        .create(EmployStreamRestNetworkInterface::class.java)
            }

            return this.employStreamRestNetworkInterface
        }

        fun initializeESService(mobilePartners: List<MobilePartner>?) {
            // A null list does nothing. Every entry is checked, so if several carry the partner
            // id, the last one's values win and authentication is started once for each.
            mobilePartners?.forEach { mobilePartner ->
                if (mobilePartner.partnerId == ES_MOBILE_PARTNER_ID && mobilePartner.partnerInfo != null) {
                    // Each as String cast throws if its key is missing or not a string, which
                    // aborts the loop; only landing_page is optional.
                    clientId = mobilePartner.partnerInfo!!["client_id"] as String
                    clientSecret = mobilePartner.partnerInfo!!["client_secret"] as String
                    audience = mobilePartner.partnerInfo!!["audience"] as String
                    grantType = mobilePartner.partnerInfo!!["grant_type"] as String
                    if(mobilePartner.partnerInfo!!["landing_page"] != null)
                        landingPage = mobilePartner.partnerInfo!!["landing_page"] as String
                    REST_BASEURL = mobilePartner.partnerInfo!!["custom_url"] as String

                    // Runs after every field, including REST_BASEURL, is set, so a listener
                    // reacting to the authentication event can already build the REST interface.
                    authenticateESService(clientId, clientSecret, audience, grantType, landingPage)
                }
                if (mobilePartner.partnerId == 24 && mobilePartner.partnerInfo != null) {
                    // Reads the flag from a different partner entry; the as Boolean cast throws if
                    // the key is absent or not a Boolean.
                    is_tel_remote_job = mobilePartner.partnerInfo!!["is_tele_remote_job_search"] as Boolean
                }
            }
        }

        fun is_tel_remote() : Boolean {
            return is_tel_remote_job
        }

        /**
         * True only when a non-empty token string and a non-zero expiry are both stored; it does
         * not check whether that expiry has passed.
         */
        fun isEmployStreamServerHasTokens(): Boolean {
            return (DataManager.stringValueWithKey("ESApiTokenKey") != null
                    && DataManager.stringValueWithKey("ESApiTokenKey") != "" && DataManager.longValueWithKey(
                "ESApiTokenExpirationKey"
            ) != 0L)
        }

        /**
         * Compares the stored epoch-millisecond expiry with the current time. With expiry
         * 4,600,000 and now 4,600,000, the token counts as expired. A zero expiry counts as not
         * expired.
         */
        fun isEmployStreamServerExpired(): Boolean {
            return (DataManager.longValueWithKey("ESApiTokenExpirationKey") != 0L
                    && DataManager.longValueWithKey("ESApiTokenExpirationKey") <= Calendar.getInstance().time.time)
        }

        // Requests a token only when none is stored; otherwise reports authentication as finished right away
        private fun authenticateESService(clientId: String, clientSecret: String, audience: String, grantType: String, landingPage: String) {
            // Stored even when no token request is made.
            DataManager.putStringValueWithKey("landing_page", landingPage)
            // Expiry isn't checked here, so any stored token, even an expired one, skips the
            // request; a later 401/403 on the REST client lets the interceptor renew it.
            if (!isEmployStreamServerHasTokens()) {
                employStreamAuthNetworkInterface.getAuthTokenRx(
                    hashMapOf(
                        "client_id" to clientId,
                        "client_secret" to clientSecret,
                        "audience" to audience,
                        "grant_type" to grantType
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { response ->
                            if (response != null && response.isSuccessful) {
                                // The finished event is posted only after a successful response
                                // with a body; an unsuccessful response, an empty body or an error
                                // posts nothing.
                                response.body()?.let {
                                    val accessToken = it.accessToken
                                    val access_expires_in = it.expiresIn

                                    DataManager.putStringValueWithKey(
                                        "ESApiTokenKey",
                                        "Bearer $accessToken"
                                    )
                                    // Uses the same seconds-to-absolute-milliseconds formula as
                                    // AuthenticationInterceptor, so both write the expiry in one
                                    // format.
                                    DataManager.putLongValueWithKey(
                                        "ESApiTokenExpirationKey",
                                        System.currentTimeMillis() + access_expires_in * 1000
                                    )

                                    EventBus.getInstance().putESAuthenticationFinishedEvent(EmployStreamAuthenticatedEvent())
                                }
                            }
                        },
                        { error ->
                            (error as java.lang.Throwable).printStackTrace()
                        }
                    )
            } else {
                // Posted synchronously on the caller's thread, before initializeESService returns.
                EventBus.getInstance().putESAuthenticationFinishedEvent(EmployStreamAuthenticatedEvent())
            }
        }
    }

}
