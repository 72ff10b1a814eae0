/*
 * Fetches one worker's profile by user id and hands it to the worker card. The Retrofit callback
 * turns a successful reply into a UserProfile and a DynamicFieldManager over its professional
 * fields. Any other reply, or a failed call, hides the loading bar and shows a message.
 */
package com.velvotia.serveturelibrary.requester.presenter

import android.content.Context
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse
import com.velvotia.serveturelibrary.requester.screen.WorkerProfileScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.UserAuth
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads a worker's profile for the worker card.
 */
class WorkerProfilePresenter(screen: WorkerProfileScreen, val context: Context) : Presenter<WorkerProfileScreen, Any>(screen, null) {

    fun getWorkerProfile(workerId: Int) {
        // The backend takes the worker id under user_id.
        val params = hashMapOf("user_id" to workerId)
        // Retrofit on Android runs these callbacks on the main thread, so they call the screen
        // directly.
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(context), params).enqueue(object : Callback<ProfileInfoResponse> {
            override fun onResponse(call: Call<ProfileInfoResponse>, response: Response<ProfileInfoResponse>) {
                val body = response.body()
                // Success needs a 2xx status, a parsed body and the body's own success flag.
                if (response.isSuccessful && body != null && body.isSuccess) {
                    val userProfile = UserProfile.createFromProfileInfoResponse(body)
                    // A missing field list becomes empty, and the copy gives the ArrayList both
                    // screen methods take.
                    val fields = ArrayList(userProfile.professionalDynamicFields ?: listOf())
                    // The manager is set before the details, so it is in place when the screen
                    // loads the fields.
                    screen?.setProfileDynamicFieldManager(DynamicFieldManager(context, fields, false))
                    screen?.loadWorkerDetails(userProfile, fields)
                } else {
                    // Only failure paths hide the bar here; on success the screen handles it.
                    screen?.hideLoadingBar()
                    // Prefers the server's message and falls back to the HTTP reason text.
                    screen?.showMessage(body?.message ?: response.message())
                }
            }

            override fun onFailure(call: Call<ProfileInfoResponse>, t: Throwable) {
                screen?.hideLoadingBar()
                // A throwable with no message shows an empty string.
                screen?.showMessage(t.localizedMessage ?: "")
            }
        })
    }
}
