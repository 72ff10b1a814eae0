/*
 * Declares Retrofit GET endpoints for an employee's payroll setup, paycheck list, single paycheck
 * and delivery codes, each returned as an RxJava Observable of a Gson-parsed model. create adds
 * BASIC logging, then an interceptor that sets a JSON Accept header and the DataManager token. The
 * base URL and the token come from DataManager, so both must be set before create runs and before
 * any request is sent.
 */
package paystub.com.serveture.paystublibrary.network

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import paystub.com.serveture.paystublibrary.network.model.DeliveryCodeResponse
import paystub.com.serveture.paystublibrary.network.model.PayCheck
import paystub.com.serveture.paystublibrary.network.model.PayListResponse
import paystub.com.serveture.paystublibrary.network.model.PayrollSetup
import paystub.com.serveture.paystublibrary.util.DataManager
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface ApiService {

    @GET("Employees/{employeeId}/PayrollSetup")
    fun getPayrollSetup(@Path("employeeId") employeeId: Long): Observable<PayrollSetup>

    @GET("Employees/{employeeId}/paychecks")
    fun getPayCheckList(@Path("employeeId") employeeId: Long) : Observable<PayListResponse>

    @GET("Employees/{employeeId}/paychecks/{payCheckId}")
    fun getPayCheckDetails(@Path("employeeId") employeeId: Long, @Path("payCheckId") payCheckId : Long) : Observable<PayCheck>

    /**
     * The leading slash makes this path resolve against the host root, ignoring any path segment
     * in the base URL; skip and take are fixed at 0 and 256.
     */
    @GET("/DataLists/paycheckDeliveryCodes?skip=0&take=256")
    fun getPaycheckDeliveryCodes() : Observable<DeliveryCodeResponse>

    companion object Factory {

        private val baseUrl : String
            get() {
                DataManager.instance.baseURL
                return DataManager.instance.baseURL!!
            }

        fun create(): ApiService {

            val okClient = OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .addInterceptor {
                    // The token is read on every request, so a changed token applies without
                    // rebuilding the service; a null token throws here.
                    chain -> chain.proceed(chain.request().newBuilder().addHeader("Accept", "application/json").addHeader("x-tw-token", DataManager.instance.authToken!!).build())
                }
                .build()

            val retrofit = Retrofit.Builder()
                    .client(okClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl).build()

            return retrofit.create(ApiService::class.java)

        }

    }

}
