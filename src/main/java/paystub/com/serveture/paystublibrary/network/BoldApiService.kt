/*
 * Declares the Retrofit endpoints for one REST service and builds the client that calls them.
 * These are a form-encoded token request, paycheck list, detail and stub PDF calls, and a list
 * call plus a report call for each tax form type. create builds an OkHttp client whose interceptor
 * adds authorization, tenant and subscription headers from DataManager to every request. It adds a
 * logging and a profiler interceptor only when debug logging is on for the "BoldApiService" tag,
 * and sets 60-second timeouts. The base URL is read once inside create, so a changed
 * DataManager.baseURL needs a new service from create, while header values are read per request.
 */
package paystub.com.serveture.paystublibrary.network

import com.itkacher.okhttpprofiler.OkHttpProfilerInterceptor
import io.reactivex.Observable
import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import paystub.com.serveture.paystublibrary.network.model.bold.BoldPaycheck
import paystub.com.serveture.paystublibrary.network.model.bold.BoldPaycheckResponse
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTax1095c
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTax1099
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTaxT4As
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTaxT4s
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTaxW2s
import paystub.com.serveture.paystublibrary.network.model.bold.BoldTokenResponse
import paystub.com.serveture.paystublibrary.util.DataManager
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import java.util.concurrent.TimeUnit

interface BoldApiService {

    /**
     * "." resolves to the base URL itself, so the token request posts to baseURL.
     */
    @FormUrlEncoded
    @POST(".")
    fun getBoldAuthToken(
        @HeaderMap headerMap: Map<String, String?>,
        @FieldMap(encoded = true) fields: Map<String, String?>
    ): Observable<BoldTokenResponse>

    /**
     * Paycheck list and detail use v2; the tax form endpoints use v1. All paths are relative, so
     * baseURL must end in "/".
     */
    @GET("v2/talent/paycheck/{applicantId}")
    fun getBoldPayAnyHours(@Path(value ="applicantId") applicantId : String): Observable<BoldPaycheckResponse>

    /**
     * Both ids fill path segments, which Retrofit URL-encodes by default, so ids with reserved
     * characters stay within their segment.
     */
    @GET("v2/talent/paycheck/{applicantId}/{paymentCheckGuid}/detail")
    fun getBoldPaycheckDetails(@Path(value ="applicantId") applicantId: String, @Path(value = "paymentCheckGuid") checkId : String): Observable<BoldPaycheck>

    /**
     * The stub comes back as a String decoded by the Gson converter, the only converter
     * registered, so the body goes through Gson rather than being read as raw bytes.
     */
    @GET("v2/talent/paycheck/{applicantId}/{paymentCheckGuid}/paystub-pdf")
    fun getBoldPayStubPdf(@Path(value ="applicantId") applicantId: String, @Path(value = "paymentCheckGuid") checkId : String): Observable<String>

    /**
     * The W2 list is decoded from a JSON array into a list, unlike the paycheck calls, which
     * decode a wrapper object.
     */
    @GET("v1/talent/{applicantId}/w2s")
    fun getBoldPayAnyHoursW2(@Path(value ="applicantId") applicantId : String): Observable<List<BoldTaxW2s>>

    /**
     * A W2 report is addressed by the applicant and one W2 guid, the same shape as the 1099 and
     * 1095c report calls.
     */
    @GET("v1/reports/w2/{applicantId}/{w2Guid}")
    fun getBoldPayStubPdfW2s(@Path(value ="applicantId") applicantId: String, @Path(value = "w2Guid") w2Guid : String): Observable<String>

    @GET("v1/talent/{applicantId}/T4As")
    fun getBoldPayAnyHoursT4A(@Path(value ="applicantId") applicantId : String): Observable<List<BoldTaxT4As>>

    /**
     * T4 and T4A reports are addressed by supplier and year instead of a form id.
     */
    @GET("v1/reports/T4A/{applicantId}/{supplierGuid}/{yearId}")
    fun getBoldPayStubPdfT4As(@Path(value ="applicantId") applicantId: String, @Path(value ="supplierGuid") supplierGuid : String, @Path(value = "yearId") yearId : Int): Observable<String>

    @GET("v1/talent/{applicantId}/T4s")
    fun getBoldPayAnyHoursT4s(@Path(value ="applicantId") applicantId : String): Observable<List<BoldTaxT4s>>

    @GET("v1/reports/T4/{applicantId}/{supplierGuid}/{yearId}")
    fun getBoldPayStubPdfT4s(@Path(value ="applicantId") applicantId: String, @Path(value ="supplierGuid") supplierGuid : String, @Path(value = "yearId") yearId : Int): Observable<String>

    @GET("v1/talent/{applicantId}/1099s")
    fun getBoldPayAnyHours1099(@Path(value ="applicantId") applicantId : String): Observable<List<BoldTax1099>>

    /**
     * 1099 reports are keyed by a quarter guid rather than by a form id or a year.
     */
    @GET("v1/reports/1099/{applicantId}/{quarterGuid}")
    fun getBoldPayStubPdf1099(@Path(value ="applicantId") applicantId: String, @Path(value ="quarterGuid") quarterGuid: String): Observable<String>

    @GET("v1/talent/{applicantId}/1095c")
    fun getBoldPayAnyHours1095C(@Path(value ="applicantId") applicantId : String): Observable<List<BoldTax1095c>>

    @GET("v1/reports/1095c/{applicantId}/{form1095cId}")
    fun getBoldPayStubPdf1095c(@Path(value ="applicantId") applicantId: String, @Path(value ="form1095cId") form1095cId: String): Observable<String>

    companion object {

        private const val AUTHORIZATION_HEADER = "Authorization"
        // Each call builds a new OkHttpClient and Retrofit instance, so callers that cache the
        // result keep its base URL and interceptor set.
        fun create(): BoldApiService {

            // OkHttp runs application interceptors in the order they were added, so the debug
            // logger sees each request before the header interceptor runs, and the profiler, added
            // after it, sees the headers.
            val okClient = OkHttpClient.Builder()
                .apply { if (Log.isLoggable("BoldApiService", Log.DEBUG)) addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)) }
                .addInterceptor {
                        // run returns the builder from its last addHeader, so the chain continues
                        // on the same builder.
                        chain -> chain.proceed(chain.request().newBuilder().run {
                    // Null values become empty strings, so every header is always sent. The token
                    // is read on each request.
                    addHeader(AUTHORIZATION_HEADER," Bearer ${DataManager.instance.authToken?:""}")
                     // The tenant is read from DataManager on each request, like the token, so
                     // changing it affects later calls without rebuilding the client.
                     addHeader("Tenant","${DataManager.instance.tenant?:""}")
                    }
                    .addHeader("Ocp-Apim-Subscription-Key", "${DataManager.instance.subccriptionKey?:""}")
                    .build()
                )
                }
                .apply { if (Log.isLoggable("BoldApiService", Log.DEBUG)) addInterceptor(OkHttpProfilerInterceptor()) }
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()

            // A null baseURL becomes "", which Retrofit's baseUrl rejects with
            // IllegalArgumentException, so create fails at build time rather than on the first
            // request.
            val retrofit = Retrofit.Builder()
                .client(okClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(DataManager.instance.baseURL?:"").build()
            // Retrofit returns a proxy whose methods send nothing until their Observable is
            // subscribed.
            return retrofit.create(BoldApiService::class.java)
        }
    }
}
