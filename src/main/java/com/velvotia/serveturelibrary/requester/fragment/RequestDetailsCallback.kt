package com.velvotia.serveturelibrary.requester.fragment

import android.widget.Toast
import com.velvotia.serveturelibrary.model.ServerModelRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives the details of a request just submitted from the form: hides the loading bar the form
 * left on, announces the new request, shows the submit message and opens the sessions with the
 * filter reset, then the request itself.
 */
class RequestDetailsCallback(private val fragment: RequestFormFragment, private val message: String?) : Callback<ServerModelRequest> {

    override fun onResponse(call: Call<ServerModelRequest>, response: Response<ServerModelRequest>) {
        val screen = fragment.screen ?: return
        screen.hideLoadingBar()
        val request = response.body()?.createRequest() ?: return
        screen.postRequestCreatedEvent(request)
        if (!message.isNullOrEmpty()) Toast.makeText(screen.context, message, Toast.LENGTH_LONG).show()
        screen.moveToSessions(true)
        screen.startRequesterJobDetails(request)
    }

    override fun onFailure(call: Call<ServerModelRequest>, t: Throwable) {
        val screen = fragment.screen ?: return
        screen.hideLoadingBar()
        (t as java.lang.Throwable).printStackTrace()
        if (!message.isNullOrEmpty()) Toast.makeText(screen.context, message, Toast.LENGTH_LONG).show()
        screen.moveToSessions(true)
    }
}
