/*
 * Keeps static RGS connection settings and builds a Retrofit client from them on demand.
 * initializeRGSService is meant to run first: it drops the cached interface and copies base URL,
 * username and password from API entry 5. The next read of the interface then builds it, but only
 * if a base URL is set. The client's Gson parses each RGSExternalJob with a deserializer that
 * copies the JSON fields named by the job search config filters into the job's extra fields map.
 */
package com.velvotia.serveturelibrary.jobsearch.server.rgs

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSExternalJob
import com.velvotia.serveturelibrary.model.ApiInfo
import com.velvotia.serveturelibrary.model.response.JobSearchConfig
import com.velvotia.serveturelibrary.util.Config
import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RGSServer {
    companion object {
        var RGSbaseUrl: String = ""
        private const val RGSbaseUrlKey = "rgs_base_url"
        var RGSUsername: String? = null
        private const val RGSUsernameKey = "rgs_username"
        var RGSPassword: String? = null
        private const val RGSPasswordKey = "rgs_password"

        private val gson = Gson()

        private const val DEBUG_PROXY_SERVER_URL = "https://api.proxy-server.example/"

        /**
         * Built on the first read after a reset and then cached in the backing field; while
         * RGSbaseUrl is empty it stays null, and getRGSNetworkInterface returns null too.
         */
        private var rgsNetworkInterface: RGSNetworkInterface? = null
            get() {
                if (field == null && RGSbaseUrl.isNotEmpty()) {
                    val retrofitGson = GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .setLenient()
                        .registerTypeAdapter(RGSExternalJob::class.java, getRGSJobDeserializer())
                        .create()


                    // Full bodies are logged only when the platform log level for the tag
                    // RGSServer allows DEBUG.
                    val interceptor =
                        HttpLoggingInterceptor().setLevel(
                            if (Log.isLoggable("RGSServer", Log.DEBUG)) HttpLoggingInterceptor.Level.BODY
                            else HttpLoggingInterceptor.Level.NONE)
                    // Redirects are not followed, so a 3xx response reaches the caller as it is,
                    // and connect, read and write each time out after 25 seconds.
                    val builder = OkHttpClient.Builder()
                        .addInterceptor(interceptor)
                        .followRedirects(false)
                        .connectTimeout(25, TimeUnit.SECONDS)
                        .readTimeout(25, TimeUnit.SECONDS)
                        .writeTimeout(25, TimeUnit.SECONDS)
                    val client = builder.build()


                    field = Retrofit.Builder()
                        .client(client)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(retrofitGson))
                        .baseUrl(RGSbaseUrl)
                        .build()
                        .create(com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSNetworkInterface::class.java)
                }
                return field
            }

        fun getRGSNetworkInterface(): RGSNetworkInterface? = rgsNetworkInterface

        fun initializeRGSService(apis: List<ApiInfo>?){
            // Clearing the cache makes the next read rebuild with the new base URL; settings not
            // found in the list keep their earlier values.
            rgsNetworkInterface = null

            if(apis != null) {
                for (apiWithCredential in apis) {
                    // API entry 5 carries the RGS credentials
                    if (apiWithCredential.apiId == 5) {
                        // Field names other than the three keys are ignored, and if a key repeats,
                        // the last value read wins.
                        for (credential in apiWithCredential.credentials) {
                            when (credential.fieldName) {
                                RGSbaseUrlKey -> RGSbaseUrl = credential.fieldValue
                                RGSUsernameKey -> RGSUsername = credential.fieldValue
                                RGSPasswordKey -> RGSPassword = credential.fieldValue
                            }
                        }
                    }
                }
            }
        }

        /**
         * Evaluated once, when the companion object is initialized. It is null when there is no
         * initial data or no job_search_config entry, and then no extra fields are added.
         */
        private val jobSearchFilters : List<JobSearchConfig.JobSearchConfigFilter>? =
            if (Config.getInstance().getDefaultInitialDataResponse() != null) {
                val dynConfigString = Config.getInstance().getDefaultInitialDataResponse().getGeneralName(
                    "job_search_config")
                val jobSearchConfig = gson.fromJson(dynConfigString?.data_content, JobSearchConfig::class.java)
                jobSearchConfig?.filters
            } else {
                null
            }

        /**
         * Both branches give the element's JSON text, so a string value abc is stored with its
         * quotes as "abc", and 42 is stored as 42.
         */
        private fun getJsonElementAsString(element: JsonElement) : String{
            return if (element.isJsonPrimitive) {
                element.asJsonPrimitive.toString()
            } else {
                element.toString()
            }
        }

        private fun getRGSJobDeserializer() : JsonDeserializer<RGSExternalJob>{
            // Copies the configured filter fields of each job into its extra fields
            return JsonDeserializer<RGSExternalJob> { json, _, _ ->
                val externalJob = gson.fromJson(json, RGSExternalJob::class.java)
                // Parsing above uses the plain gson, not the one this deserializer is registered
                // on, which avoids recursion and skips the underscore naming policy; asJsonObject
                // throws if a job is not a JSON object.
                val jsonObject = json.asJsonObject
                val extraFields = LinkedHashMap<String, String>()

                jobSearchFilters?.forEach {
                    val dynamicExtraField = it.search_field
                    val searchElement = jsonObject.get(it.search_field)
                    // A field present with an explicit JSON null comes back as JsonNull rather
                    // than Kotlin null, so it is stored as the text null.
                    if (searchElement != null) {
                        extraFields.put(dynamicExtraField, getJsonElementAsString(searchElement))
                    }
                }

                externalJob.extraFieldsForFilters = extraFields
                externalJob
            }
        }


    }
}
