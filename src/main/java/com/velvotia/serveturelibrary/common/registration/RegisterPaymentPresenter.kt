/*
 * Sends the registration from the payment step. The screen validates first. Invalid input shows
 * the error view and sends nothing. Valid input goes to Server, and the outcome is shown in the
 * ending dialog together with the form's username and password.
 */
package com.velvotia.serveturelibrary.common.registration

import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.response.BaseResponse
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm
import com.velvotia.serveturelibrary.server.Server
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter of the payment step: it checks the bank fields and sends the registration.
 */
class RegisterPaymentPresenter(screen: IRegisterPaymentScreen?) :
    Presenter<IRegisterPaymentScreen?, Void?>(screen, null) {

    fun accountRadioGroupCheckChanged() {
        screen?.changeAccountTypeColor()
    }

    /**
     * Does nothing without a screen. The error view is hidden before sending, so it does not
     * linger from an earlier failed attempt.
     */
    fun submitRegistration(registrationForm: RegistrationForm) {
        val s = screen ?: return
        if (!s.validateData()) {
            s.setErrorViewVisible(true)
            return
        }
        s.setErrorViewVisible(false)
        s.showLoadingBar()
        Server.getInstance().registerNewUser(registrationForm).enqueue(object : Callback<BaseResponse?> {
            override fun onResponse(call: Call<BaseResponse?>, response: Response<BaseResponse?>) {
                screen?.hideLoadingBar()
                // Success needs both an HTTP 2xx and isSuccess true in the body. A null body
                // counts as failure.
                val success = response.isSuccessful && response.body()?.isSuccess == true
                screen?.showRegistrationProcessEndingDialog(success, registrationForm.username, registrationForm.password)
            }

            // A network failure ends with the same dialog as a refused registration.
            override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                screen?.hideLoadingBar()
                screen?.showRegistrationProcessEndingDialog(false, registrationForm.username, registrationForm.password)
            }
        })
    }
}
