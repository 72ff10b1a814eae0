/*
 * Declares the RGS endpoints as RxJava Observables of the full Response, so HTTP failures arrive
 * as values whose status the caller checks. authenticate posts a credential map as JSON. The other
 * calls pass the token in the Authorization header, and search and apply also take a brand code.
 */
package com.velvotia.serveturelibrary.jobsearch.server.rgs

import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSLoginResponse
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSSearchResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * RGS job-search API: login, branch look-up near a point or a postal code, job search and
 * application. The token is the stored "Bearer ..." value of the login.
 */
interface RGSNetworkInterface {

    @POST("authenticate")
    fun authenticate(@Body credentials: Map<String, String?>): Observable<Response<RGSLoginResponse>>

    /**
     * Radius and coordinates go as query parameters, and the answer decodes as a JSON array of
     * branches.
     */
    @GET("branches/coordinates")
    fun getBranchesCoordinates(@Header("Authorization") token: String?, @Query("radius") radius: Int,
                               @Query("lat") lat: Double, @Query("long") long: Double): Observable<Response<ArrayList<RGSBranch>>>

    @GET("branches/postal-code")
    fun getBranchesPostalCode(@Header("Authorization") token: String?, @Query("radius") radius: Int,
                              @Query("postalCode") postalCode: String): Observable<Response<ArrayList<RGSBranch>>>

    /**
     * Retrofit leaves a null brandCode out of the query string.
     */
    @POST("search")
    fun search(@Header("Authorization") token: String?, @Body query: Map<String, @JvmSuppressWildcards Any?>,
               @Query("brandCode") brandCode: String?): Observable<Response<RGSSearchResponse>>

    @POST("apply")
    fun apply(@Header("Authorization") token: String?, @Body application: Map<String, @JvmSuppressWildcards Any?>,
              @Query("brandCode") brandCode: String?): Observable<Response<ResponseBody>>
}
