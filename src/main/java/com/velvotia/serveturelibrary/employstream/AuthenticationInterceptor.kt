/*
 * Recovers from rejected authorization on any request that passes through it. When the server
 * answers 401 or 403, it asks the auth service for a token using the values given at construction
 * and saves that token through DataManager. It then replays the same request once, with an
 * Authorization header built from the token. Any other response is passed through unchanged, as is
 * the first response when the token call returns no usable body.
 */
package com.velvotia.serveturelibrary.employstream

import com.velvotia.serveturelibrary.util.DataManager
import okhttp3.Interceptor

class AuthenticationInterceptor(
    private val authService: EmployStreamAuthNetworkInterface,
    private val clientId: String,
    private val clientSecret: String,
    private val audience: String,
    private val grantType: String,
    private val landingPage: String
) : Interceptor {
    // On 401/403 fetches a fresh token, stores it and retries the request once with it
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        var response = chain.proceed(chain.request())
        val originalRequest = chain.request()

        if (response.code == 401 || response.code == 403) {
            // The token call uses execute(), so it blocks the interceptor's thread; if it throws,
            // the first response is closed before rethrowing so its connection is released.
            val tokenResponse = try {
                authService.getAuthToken(
                hashMapOf(
                    "client_id" to clientId,
                    "client_secret" to clientSecret,
                    "audience" to audience,
                    "grant_type" to grantType,
                    "landing_page" to landingPage
                )
            ).execute()
            } catch (e: Throwable) {
                response.close()
                throw e
            }

            // If the token call is unsuccessful or has an empty body, the original 401/403
            // response is returned still open.
            if (tokenResponse.isSuccessful) {
                tokenResponse.body()?.let {
                    val accessToken = it.accessToken
                    val access_expires_in = it.expiresIn
                    val access_token_type = it.tokenType

                    // Built from the request as first sent, so its other headers stay and only
                    // Authorization is set or replaced.
                    val builder = chain.request()
                        .newBuilder()
                        .header("Authorization", "$access_token_type $accessToken")
                        .method(originalRequest.method, originalRequest.body)
                    val newRequest = builder.build()

                    DataManager.putStringValueWithKey("ESApiTokenKey", "Bearer $accessToken")
                    // The expiry is stored as an absolute epoch-millisecond time, with expiresIn
                    // read as seconds: an expiresIn of 3600 at now=1,000,000 gives 4,600,000.
                    DataManager.putLongValueWithKey("ESApiTokenExpirationKey", System.currentTimeMillis() + access_expires_in * 1000)

                    // The rejected response is closed before the single retry, and the retry's
                    // response is returned whatever its code, so there is no second retry.
                    response.close()
                    response = chain.proceed(newRequest)
                }
            }
        }

        return response
    }

}
