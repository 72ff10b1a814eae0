/*
 * Sends the verify call for shifts edited on the detail screen and reports the outcome back to it.
 * verify shows loading, posts the shifts on the io scheduler and handles the result on the main
 * thread. Loading is hidden on both outcomes, and detachScreen disposes any pending call.
 */
package com.velvotia.serveturelibrary.requester.presenter

import android.content.Context
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.TimeSheetRequest
import com.velvotia.serveturelibrary.requester.screen.MainVerifyDetailsScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Verifies the shift edited on the detail screen, with the same request the verify tab sends.
 */
class MainVerifyDetailsPresenter(screen: MainVerifyDetailsScreen, val context: Context) : Presenter<MainVerifyDetailsScreen, Any>(screen, null) {

    /**
     * Holds the pending verify calls so detachScreen can dispose them.
     */
    private val subscriptions = CompositeDisposable()

    override fun detachScreen() {
        super.detachScreen()
        subscriptions.clear()
    }

    fun verify(itemList: ArrayList<TimeSheetRequest>) {
        screen?.showLoading()
        // The token comes from the constructor's context, not from the screen.
        subscriptions.add(Server.getInstance().verifyShifts(UserAuth.getAuthToken(context), MainVerifyPresenter.createVerifyRequest(itemList))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                screen?.hideLoading()
                // A non-2xx reply shows the HTTP reason text that Response.message gives.
                if (result.isSuccessful) screen?.successfulVerify() else screen?.showMessage(result.message())
            }, {
                screen?.hideLoading()
                (it as java.lang.Throwable).printStackTrace()
                // A transport failure shows the localized general network error text rather than
                // the exception's message.
                screen?.showMessage(LanguageManager.getInstance().getString("general_network_error_message"))
            }))
    }
}
