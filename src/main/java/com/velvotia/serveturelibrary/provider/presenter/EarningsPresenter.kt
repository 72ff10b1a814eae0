/*
 * Fetches the worker's earnings rows through the Server singleton with an empty body and stores
 * them. It then tells the screen to update, and the screen asks createEarningTotals for an
 * EarningsTotals built from the stored rows. A failed load keeps the previous rows and shows an
 * alert.
 */
package com.velvotia.serveturelibrary.provider.presenter

import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.provider.model.EarningsTotals
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.server.ServerInterface
import com.velvotia.serveturelibrary.util.UserAuth
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads the worker's paid shifts; the screen lists them under their totals.
 */
class EarningsPresenter(screen: IEarningsScreen) : Presenter<IEarningsScreen, Void>(screen, null) {
    private var rows: List<EarningsTotals.EarningRow> = emptyList()

    fun navigateBack() {
        screen?.close()
    }

    fun getEarnings() {
        Server.getInstance().getEarnings(UserAuth.getAuthToken(screen?.context), HashMap())
                .enqueue(object : Callback<ServerInterface.EarningsResponse> {
                    override fun onResponse(call: Call<ServerInterface.EarningsResponse>, response: Response<ServerInterface.EarningsResponse>) {
                        val body = response.body()
                        // The load counts as successful only with a success status, a body and the
                        // body's own success flag. A null list counts as no shifts.
                        if (response.isSuccessful && body != null && body.success) {
                            rows = body.earningsList ?: emptyList()
                            screen?.updateUI()
                        } else {
                            // The backend's message is preferred; without a body, the HTTP status
                            // message is shown.
                            screen?.showAlertDialog(body?.message ?: response.message())
                        }
                    }

                    override fun onFailure(call: Call<ServerInterface.EarningsResponse>, t: Throwable) {
                        screen?.showAlertDialog(t.message)
                    }
                })
    }

    /**
     * Built fresh on each call, so the totals match the rows of the last successful load. Before
     * any load there are no rows and both totals are zero.
     */
    fun createEarningTotals() = EarningsTotals(rows)
}
