/*
 * Declares, for Retrofit, the GET calls made to EmployStream for an applicant: looking up the
 * applicant behind an employee id, then fetching login and workflow URLs, the workflow list and a
 * workflow token. Each call returns an RxJava Observable of the full Retrofit Response, so callers
 * can check the status before reading the body. The small response classes each hold one nullable
 * field parsed from the body.
 */
package com.velvotia.serveturelibrary.employstream

import com.google.gson.JsonElement
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * EmployStream's REST API for the worker's applicant record, login page and onboarding workflows.
 * Authorization carries the stored "Bearer ..." token; AuthenticationInterceptor renews it on a
 * 401 or 403.
 */
interface EmployStreamRestNetworkInterface {

    /**
     * Same endpoint as getWorkflows, with the arguments in the other order; here the token is
     * non-null, while the applicant id may be null.
     */
    @GET("applicants/{applicantId}/workflows")
    fun getWorkflowsForApplicant(@Path("applicantId") applicantId: String?,
                                 @Header("Authorization") authToken: String): Observable<Response<JsonElement>>

    /**
     * This is the only call keyed by employee id; every other call takes an applicant id in its
     * path.
     */
    @GET("employees/{employeeId}/applicant")
    fun getApplicant(@Header("Authorization") esToken: String?,
                     @Path("employeeId") employeeId: String): Observable<Response<ApplicantResponse>>

    @GET("applicants/{applicantId}/login-url")
    fun getLoginUrl(@Header("Authorization") esToken: String?,
                    @Path("applicantId") applicantId: String?): Observable<Response<LoginUrlResponse>>

    @GET("applicants/{applicantId}/workflows")
    fun getWorkflows(@Header("Authorization") esToken: String?,
                     @Path("applicantId") applicantId: String?): Observable<Response<JsonElement>>

    /**
     * The only call with no path parameter; the token header alone selects what comes back.
     */
    @GET("workflow-url")
    fun getWorkflowUrl(@Header("Authorization") esToken: String?): Observable<Response<WorkflowUrlResponse>>

    @GET("applicants/{applicantId}/workflow-token")
    fun getWorkflowToken(@Header("Authorization") esToken: String?,
                         @Path("applicantId") applicantId: String?): Observable<Response<WorkflowTokenResponse>>

    class ApplicantResponse(val applicantId: String?)

    class LoginUrlResponse(val loginUrl: String?)

    class WorkflowUrlResponse(val signingUrl: String?)

    class WorkflowTokenResponse(val accessToken: String?)
}
