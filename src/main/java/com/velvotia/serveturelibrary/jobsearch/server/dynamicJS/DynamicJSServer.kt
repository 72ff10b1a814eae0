package com.velvotia.serveturelibrary.jobsearch.server.dynamicJS

import com.velvotia.serveturelibrary.util.DataManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * DynamicJS job search: built on the partner base URL stored under "dyanmic_js_base_url" (the key
 * as the provider presenter writes it), rebuilt when that URL changes, null while none is stored.
 */
object DynamicJSServer {
    private var networkInterface: DynamicJSNetworkInterface? = null
    private var builtFor: String? = null

    fun getDynamicJSNetworkInterface(): DynamicJSNetworkInterface? {
        val baseUrl = DataManager.stringValueWithKey("dyanmic_js_base_url")
        if (baseUrl.isNullOrEmpty()) {
            return null
        }
        if (networkInterface == null || builtFor != baseUrl) {
            networkInterface = Retrofit.Builder()
                .client(OkHttpClient.Builder()
                    .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build()
                .create(DynamicJSNetworkInterface::class.java)
            builtFor = baseUrl
        }
        return networkInterface
    }
}
