/*
 * Keeps one process-wide TempWorks Retrofit service in a companion object.
 * initializeTempWorksService builds it from the base URL credential, and getInterface returns it,
 * null before any initialization that found one. The interface covers job order details, applying
 * and cancelling, plus employee workflows and availability. The two small classes hold the
 * workflow bodies.
 */
package com.velvotia.serveturelibrary.jobsearch.server.tempworks

import com.velvotia.serveturelibrary.jobsearch.model.ExternalJob
import com.velvotia.serveturelibrary.jobsearch.model.Workflow
import com.velvotia.serveturelibrary.model.ApiInfo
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
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * TempWorks job orders and the worker's forms. The base URL is the "tw_base_url" credential of the
 * api_info entry with id 2; until one is given there is no interface.
 */
class TempWorksServer {
    companion object {
        private const val TEMPWORKS_API_ID = 2
        /**
         * This survives later calls: an initialization without a matching entry or credential
         * leaves the previous service in place.
         */
        private var twInterface: TempWorksNetworkInterface? = null

        /**
         * A null list does nothing. With several id-2 entries that each carry tw_base_url, the
         * last one builds the service. The URL must end with "/" or Retrofit's baseUrl throws.
         */
        fun initializeTempWorksService(apis: List<ApiInfo>?) {
            apis?.filter { it.apiId == TEMPWORKS_API_ID }?.forEach { api ->
                api.credentials.find { it.fieldName == "tw_base_url" }?.let { credential ->
                    twInterface = Retrofit.Builder()
                        .client(OkHttpClient.Builder()
                            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                            .build())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(credential.fieldValue)
                        .build()
                        .create(TempWorksNetworkInterface::class.java)
                }
            }
        }

        fun getInterface(): TempWorksNetworkInterface? = twInterface
    }
}

interface TempWorksNetworkInterface {
    /**
     * Differs from getJobDetails only by the external/ path prefix; both decode into ExternalJob.
     */
    @GET("external/joborders/{orderId}")
    fun getExternalJobDetails(@Path("orderId") orderId: Long): Observable<Response<ExternalJob>>

    @GET("joborders/{orderId}")
    fun getJobDetails(@Path("orderId") orderId: Long): Observable<Response<ExternalJob>>

    @POST("joborders/{orderId}/candidates/{jobOrderCandidateId}/status")
    fun cancelJob(@Path("orderId") orderId: Long, @Path("jobOrderCandidateId") jobOrderCandidateId: Long,
                  @Body status: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<ResponseBody>>

    @POST("joborders/{orderId}/candidates")
    fun applyForJob(@Path("orderId") orderId: Long,
                    @Body candidate: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<ResponseBody>>

    /**
     * Unlike the job-order calls, this call and the next return the decoded body directly, so an
     * HTTP error reaches the subscriber's error handler as an exception rather than a Response to
     * inspect.
     */
    @GET("employees/{employeeId}/workflows")
    fun getWorkflows(@Path("employeeId") employeeId: String): Observable<WorkflowListResponse>

    @POST("employees/{employeeId}/workflows/{workflowInstanceId}/authenticate")
    fun authenticateWorkflow(@Path("employeeId") employeeId: String,
                             @Path("workflowInstanceId") workflowInstanceId: String): Observable<WorkflowAuthResponse>

    @POST("employees/{employeeId}/availability")
    fun postEmployeeAvailability(@Path("employeeId") employeeId: String,
                                 @Body availability: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<ResponseBody>>
}

class WorkflowListResponse {
    /**
     * Gson keeps this default when the key is absent, but an explicit JSON null is still written
     * into the field.
     */
    var data: List<Workflow> = emptyList()
}

class WorkflowAuthResponse {
    var url: String = ""
}
