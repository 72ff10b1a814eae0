package com.velvotia.serveturelibrary.employstream

import io.reactivex.Observable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * EmployStream's token service: client credentials in, a bearer token and its lifetime in seconds
 * out.
 */
interface EmployStreamAuthNetworkInterface {

    @POST("oauth/token")
    fun getAuthToken(@Body credentials: HashMap<String, String>): Call<EmployStreamToken>

    @POST("oauth/token")
    fun getAuthTokenRx(@Body credentials: HashMap<String, String>): Observable<Response<EmployStreamToken>>
}

class EmployStreamToken(val accessToken: String, val expiresIn: Long, val tokenType: String)
