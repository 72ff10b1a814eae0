/*
 * Drives the log-in screen. submitLogin disables the inputs, shows the loading bar and hands the
 * credentials to a LoginManager, whose callbacks re-enable the inputs, show messages or open the
 * requester or provider main screen. Remembered credentials come from UserAuth. When fingerprint
 * log-in is available, the password is not filled in, and a successful fingerprint check submits
 * the stored username and password instead. Forgot-password and forgot-username requests go
 * straight to Server, with callbacks that hide the loading bar before reporting. The companion
 * sends the push token to the backend and records it as last sent only after a successful reply.
 */
package com.velvotia.serveturelibrary.common.login

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.jobsearch.presenter.LoginManager
import com.velvotia.serveturelibrary.jobsearch.screen.LoginManagerScreen
import com.velvotia.serveturelibrary.model.StratusLocation
import com.velvotia.serveturelibrary.model.response.BaseResponse
import com.velvotia.serveturelibrary.model.serverRequest.PushTokenUpdate
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintDialogPresenter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter of the log-in screen: credentials (remembered or by fingerprint), forgotten username
 * and password, registration and the test-server switch. The log-in itself runs in [LoginManager].
 */
class LoginPresenter(screen: ILoginScreen?) : Presenter<ILoginScreen?, Void?>(screen, null),
    FingerprintAuthenticationDialogFragment.FingerprintAuthenticationCallback {

    /**
     * The fingerprint dialog needs a FragmentActivity. With any other context, or with no screen,
     * this is null and every dialog call does nothing.
     */
    private val dialogPresenter = (screen?.context as? FragmentActivity)?.let { FingerprintDialogPresenter(it) }

    /** Hands the log-in results on to the log-in screen. */
    private val loginManager = LoginManager(object : LoginManagerScreen {
        // Re-enables the inputs that submitLogin disabled.
        override fun hideLoading() {
            this@LoginPresenter.screen?.hideLoadingBar()
            this@LoginPresenter.screen?.setInputsEnabled(true)
        }

        override fun showMessage(message: String) {
            this@LoginPresenter.screen?.showAlertDialog(message)
        }

        override fun startRequesterMainActivity(parameter: String, list: List<StratusLocation>) {
            this@LoginPresenter.screen?.startRequesterMainActivity(parameter, list)
        }

        // isFirstLogin is dropped. The provider screen gets the user response that UserAuth holds
        // for the screen's context instead.
        override fun startProviderMainActivity(status: Int, isStaffWorker: Boolean, isFirstLogin: Boolean) {
            val s = this@LoginPresenter.screen ?: return
            s.startProviderMainActivity(status, isStaffWorker, UserAuth.getUserResponse(s.context))
        }
    })

    /**
     * Does nothing without a screen. The inputs stay disabled until the manager's hideLoading
     * callback runs.
     */
    fun submitLogin(username: String, password: String) {
        val s = screen ?: return
        s.setInputsEnabled(false)
        s.showLoadingBar()
        loginManager.submitLogin(username, password, s.context)
    }

    /**
     * Restores the remember-me state. When remembering is on, the username is always filled in.
     * The password is filled in only when fingerprint log-in is unavailable; otherwise the
     * fingerprint button is shown in its place.
     */
    fun initializeRememberMeCheckBox() {
        val s = screen ?: return
        val remember = UserAuth.shouldRemember(s.context)
        s.setRememberMeCheckBox(remember)
        if (!remember) return
        s.setUsername(UserAuth.getUsernameToRemember(s.context))
        if (isFingerprintLoginAvailable()) s.showFingerPrintButton()
        else s.setPassword(UserAuth.getPasswordToRemember(s.context))
    }

    fun rememberMeCheckChange(isChecked: Boolean) {
        screen?.let { UserAuth.setShouldRemember(it.context, isChecked) }
    }

    /** A fingerprint stands for the remembered password. */
    fun fingerPrintButtonClicked() {
        // Checked again here, so the dialog never opens if the conditions changed after the button
        // was shown.
        if (!isFingerprintLoginAvailable()) return
        val dialog = FingerprintAuthenticationDialogFragment()
        dialog.setFingerprintCallback(this)
        dialog.setStage(DataManager.getUserFingerPrintStage())
        dialogPresenter?.show(dialog, "fingerprint_dialog")
    }

    /**
     * Fingerprint log-in needs all of these: a screen, Android M or later, the fingerprint stage
     * ENABLED, a non-empty stored password, a fingerprint service, detected hardware and at least
     * one enrolled finger. Any failed check returns false.
     */
    private fun isFingerprintLoginAvailable(): Boolean {
        val s = screen ?: return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        if (DataManager.getUserFingerPrintStage() != FingerprintAuthenticationDialogFragment.Stage.ENABLED) return false
        if (UserAuth.getPasswordToRemember(s.context).isEmpty()) return false
        val manager = s.context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager? ?: return false
        return manager.isHardwareDetected && manager.hasEnrolledFingerprints()
    }

    /**
     * What gets submitted is the stored password; the fingerprint only unlocks its use.
     */
    override fun fingerprintAuthSuccess() {
        val s = screen ?: return
        submitLogin(UserAuth.getUsernameToRemember(s.context), UserAuth.getPasswordToRemember(s.context))
    }

    /**
     * Errors and cancelling leave the screen as it is, so the user can still type the password.
     */
    override fun fingerprintAuthError() {}

    override fun canceled() {}

    /**
     * Forwards the screen's pause and resume to the dialog presenter. Both do nothing when there
     * is no dialog presenter.
     */
    fun fingerprintDialogOnPause() {
        dialogPresenter?.onPause()
    }

    fun fingerprintDialogOnResume() {
        dialogPresenter?.onResume()
    }

    fun setFirstRunToFalse() {
        // Clears the first-run flag stored under the key "firsttimerun".
        DataManager.putBoolValueWithKey("firsttimerun", false)
    }

    fun showSelectMarketPlaceActivity() {
        screen?.startRegistration()
    }

    /** The banner's switch-back button: leaves the test server and restarts the app. */
    fun testModeButtonClicked() {
        val s = screen ?: return
        // Turns test mode off both in Server and in the stored UserAuth setting before the app
        // restarts.
        Server.setTestMode(false)
        UserAuth.setTestMode(s.context, false)
        s.restartApp()
    }

    fun showForgotPasswordDialog() {
        screen?.createForgotPasswordDialog()
    }

    fun submitForgotPassword(email: String) {
        screen?.showLoadingBar()
        // The request body holds the email and the API token from Config.
        val body = hashMapOf("email" to email, "app_token" to Config.getInstance().apiToken)
        Server.getInstance().forgotPassword(body).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                screen?.hideLoadingBar()
                val reply = response.body()
                // Success needs an HTTP 2xx, a parsed body and its isSuccess flag. Otherwise the
                // body's message is shown. When the body is null, as on a 4xx whose JSON sits in
                // errorBody, the text comes from errorMessage.
                if (response.isSuccessful && reply != null && reply.isSuccess)
                    screen?.showAlertDialog(LanguageManager.getInstance().getString("forgot_password_success"))
                else screen?.showAlertDialog(reply?.message ?: errorMessage(response))
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                screen?.hideLoadingBar()
                // If the exception has no message, an empty alert is shown.
                screen?.showAlertDialog(t.message ?: "")
            }
        })
    }

    fun forgotUsername(emailOrPhone: String, marketplaceId: Int) {
        screen?.showLoadingBar()
        // The marketplace id is sent as text because the body map holds only strings.
        val body = hashMapOf("email_or_phone" to emailOrPhone, "market_place_id" to marketplaceId.toString())
        Server.getInstance().forgotUsername(body).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                screen?.hideLoadingBar()
                val reply = response.body()
                // On success the screen confirms through forgotUsernameSuccess instead of an
                // alert.
                if (response.isSuccessful && reply != null && reply.isSuccess) screen?.forgotUsernameSuccess()
                else screen?.showAlertDialog(reply?.message ?: errorMessage(response))
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                screen?.hideLoadingBar()
                screen?.showAlertDialog(t.message ?: "")
            }
        })
    }

    /** The backend's message of a refused call, else the HTTP status text. */
    private fun errorMessage(response: Response<*>): String = try {
        // A missing error body, a non-JSON body, a parse failure or a body without a message all
        // give null. The HTTP status text is then used, for example "Not Found" on a 404.
        Gson().fromJson(response.errorBody()?.string(), BaseResponse::class.java)?.message
    } catch (e: Exception) {
        null
    } ?: response.message()

    companion object {
        /**
         * Sends the push token (the current one when [token] is null) to the backend for the
         * logged-in user; the token is remembered once the backend has taken it.
         */
        fun sendRegistrationToServer(token: String?) {
            // Takes its context from DataManager instead of a screen, so it can run without one.
            // Nothing is sent while the user is logged out.
            val context = DataManager.getContext()
            if (!UserAuth.isLoggedIn(context)) return
            if (token != null) {
                sendToken(context, token)
                return
            }
            // Asks Firebase for the current instance token asynchronously. A failed task or a
            // missing token sends nothing.
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                val current = if (task.isSuccessful) task.result?.token else null
                if (current != null) sendToken(context, current)
            }
        }

        private fun sendToken(context: Context, token: String) {
            // Sends the last accepted token alongside the new one, together with the app id from
            // Config.
            val update = PushTokenUpdate(
                pushToken = token,
                oldPushToken = UserAuth.getLastPushToken(context),
                appId = Config.getInstance().appId
            )
            Server.getInstance().setPushNotification(UserAuth.getAuthToken(context), update)
                .enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        // The token is stored only after a 2xx. After a failed send, the previous
                        // token is sent again as oldPushToken on the next attempt.
                        if (response.isSuccessful) UserAuth.setLastPushToken(context, token)
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        // Failures are only logged; there is no retry here.
                        Log.d("LoginPresenter", "push token not sent: " + t.message)
                    }
                })
        }
    }
}
