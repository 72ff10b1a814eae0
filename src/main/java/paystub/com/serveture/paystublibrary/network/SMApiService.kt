/*
 * Declares one Retrofit POST endpoint that sends SMPayAndHoursParams as a Gson JSON body and
 * returns the parsed SMPayAndHours as an RxJava Observable. create adds BASIC logging and an
 * interceptor that sets an Authorization header from DataManager, read on each request.
 */
package paystub.com.serveture.paystublibrary.network

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import paystub.com.serveture.paystublibrary.network.model.sm.SMPayAndHours
import paystub.com.serveture.paystublibrary.network.model.sm.SMPayAndHoursParams
import paystub.com.serveture.paystublibrary.util.DataManager
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface SMApiService {

    @POST("Api/WorkN/User/PayAndHours")
    fun getSMPayAnyHours(@Body params: SMPayAndHoursParams): Observable<SMPayAndHours>

    companion object {

        private const val AUTHORIZATION_HEADER = "Authorization"
        fun create(): SMApiService {

            val okClient = OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .addInterceptor {
                        // A null token sends an empty Authorization header value rather than
                        // failing.
                        chain -> chain.proceed(chain.request().newBuilder()
                    .addHeader(AUTHORIZATION_HEADER,"${DataManager.instance.authToken?:""}")
                    .build())
                }
                .build()

            // A null base URL falls back to an empty string, which Retrofit rejects with an
            // exception when building.
            val retrofit = Retrofit.Builder()
                .client(okClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(DataManager.instance.baseURL?:"").build()
            return retrofit.create(SMApiService::class.java)
        }
    }
}
