/*
 * Sets up and authenticates the job-search backend picked by running the Config app id through
 * AppConfig.getAppName. initializeJobSearchServers hands the API info to the matching server
 * object and then triggers its authentication. authenticateJobSearchServers returns an Observable
 * that emits the login responses, or one empty list when no request was built. The RGS and
 * Bullhorn observables run network work on the io scheduler and deliver on the Android main
 * thread. The Bullhorn path chains three calls and runs only after a stored token expiry time has
 * passed.
 */
package com.velvotia.serveturelibrary.jobsearch.server

import android.net.Uri
import android.util.Log

import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHLogin
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSLoginResponse
import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullhornServer
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.jobsearch.server.tempworks.TempWorksServer
import com.velvotia.serveturelibrary.model.ApiInfo
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import retrofit2.Response

class ServerInitializer {

    companion object {
        const val TEMPWORKS_API_ID = 2
        const val BULLHORN_API_ID = 4
        const val RGS_API_ID = 5

        /**
         * Only the listed app names do any work; every other app falls into the empty branch. For
         * the Bullhorn group a null list throws at the !! check, and an empty list skips both
         * setup and authentication.
         */
        fun initializeJobSearchServers (apiInfoList: List<ApiInfo>?) {
            when (AppConfig.getAppName(Config.getInstance().appId)) {
                AppName.hiredynamics -> TempWorksServer.initializeTempWorksService(apiInfoList)
                AppName.pridestaffEdge,
                AppName.rphOnTheGo,
                AppName.coregroup,
                AppName.jobPro,
                AppName.gospindle,
                AppName.gigworkx,
                AppName.archworks,
                AppName.oppengine,
                AppName.gqr -> {
                    if (apiInfoList!!.size != 0) {
                        BullhornServer.initializeBullhornService(apiInfoList)
                        authenticateBullHorn()
                    }
                }
                AppName.staffmark -> {
                    RGSServer.initializeRGSService(apiInfoList)
                    authenticateRGS()
                }
                else -> {}
            }
        }

        /**
         * Collects at most one authentication Observable, so zip waits for that single response
         * and emits it as a one-element list. When the request is skipped, as for a Bullhorn app
         * whose token has not yet expired, the helper returns null and the caller gets one empty
         * list at once.
         */
        fun authenticateJobSearchServers(apiInfoList: List<ApiInfo>?) : Observable<List<Response<*>>> {

            val observableList = arrayListOf<Observable<*>>()

            when (AppConfig.getAppName(Config.getInstance().appId)) {
                AppName.pridestaffEdge,
                AppName.rphOnTheGo,
                AppName.coregroup,
                AppName.jobPro,
                AppName.gospindle,
                AppName.gigworkx,
                AppName.archworks,
                AppName.oppengine,
                AppName.gqr -> {
                    authenticateBullHorn()?.let { observableList.add(it) }
                }
                AppName.staffmark -> {
                    authenticateRGS()?.let { observableList.add(it) }
                }
                else -> {}
            }
            return if(observableList.isNotEmpty()) {
                // zip passes the emitted values as an untyped array, so each one is cast back to
                // Response.
                Observable.zip(observableList) { args ->
                    args.map { it as Response<*> }
                }
            } else {
                Observable.just(arrayListOf())
            }
        }

        /**
         * Sends the stored RGS username and password as a two-key map. Returns null when RGSServer
         * has no network interface, which the caller treats as no request.
         */
        private fun authenticateRGS() : Observable<Response<RGSLoginResponse>>? {
            val request = HashMap<String, String?>()
            request["username"] = RGSServer.RGSUsername
            request["password"] = RGSServer.RGSPassword
            if (RGSServer.getRGSNetworkInterface() == null) {
                return null
            }
            return RGSServer.getRGSNetworkInterface()?.authenticate(request)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())

        }


        /**
         * Compares the current epoch millis with the expiry saved under BHTokenExpireDate: with
         * expiry 5000, a time of 5000 refreshes and 4999 returns null. A refresh calls oAuthUser,
         * reads the code query parameter from the Location header of the raw response, exchanges
         * that code with getToken, and logs in with the access token.
         */
        private fun authenticateBullHorn() : Observable<Response<BHLogin?>>? {
            val expiryDate = DataManager.longValueWithKey("BHTokenExpireDate")

            if ((Calendar.getInstance().time.time) >= expiryDate) {
                return BullhornServer.getBullHornAuthNetworkInterface().oAuthUser(
                    BullhornServer.ClientID,
                    BullhornServer.APIUsername,
                    BullhornServer.APIPassword,
                    "code",
                    "Login"
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { tempResponse ->
                        tempResponse.headers().toString()
                        val location = tempResponse.raw()
                        val code = Uri.parse(location.header("Location")).getQueryParameter("code")
                        Log.d("ASD", (code != null).toString())
                        // get code from redirection url
                        if (code != null) {
                            BullhornServer.getBullHornAuthNetworkInterface().getToken(
                                code,
                                BullhornServer.ClientID,
                                BullhornServer.ClientSecret,
                                "authorization_code"
                            )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap { response ->
                                    if (response.isSuccessful && response.body()?.access_token != null) {
                                        val accessToken = response.body()!!.access_token!!
                                        return@flatMap BullhornServer.getBullHornLoginNetworkInterface().login(accessToken, "2.0", 2880)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                    } else {
                                        // Throwing inside flatMap turns a failed token exchange or
                                        // a missing access token into onError on the returned
                                        // Observable, carrying the HTTP message.
                                        throw Throwable(response.message())
                                    }
                                }
                        }  else {
                            // A redirect without a code also ends the chain with onError, using
                            // the first response's message.
                            throw Throwable(tempResponse.message())
                        }
                    }
            } else {
                return null
            }
        }
    }
}
