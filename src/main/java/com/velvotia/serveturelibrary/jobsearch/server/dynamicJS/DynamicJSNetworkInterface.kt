/*
 * Retrofit service for three job endpoints, each taking an Authorization header and returning an
 * RxJava Observable of the raw Retrofit Response, so callers can read the HTTP status and error
 * body as well as the parsed model.
 */
package com.velvotia.serveturelibrary.jobsearch.server.dynamicJS

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface DynamicJSNetworkInterface {

    @POST("api/WorkNExternal/jobsearch")
    fun getJobs(
            @Header("Authorization") auth: String,
            @Body jobSearchPayload: DynamicJSGetJobsReqestModel
    ): Observable<Response<DynamicJSGetJobsReponseModel>>

    /**
     * The candidate id goes in the query string of a GET, while the other two calls send a JSON
     * body.
     */
    @GET("api/WorkNExternal/jobapplicationlist")
    fun getMyJobs(
            @Header("Authorization") auth: String,
            @Query("CandidateId") candidateId: Long
    ): Observable<Response<DynamicJSGetMyJobsResponse>>

    @POST("api/WorkNExternal/jobapply")
    fun applyForJob(
            @Header("Authorization") auth: String,
            @Body applyRequest: DynamicJSApplyForJobRequest
    ): Observable<Response<DynamicJSApplyForJobResponse>>

}
