/*
 * Implements ApplicationScreen for activities, mostly by delegating to ViewUtil. A single loading
 * dialog is held in loadingDialog and shared by both showLoadingBar forms and hideLoadingBar. The
 * other members start activities or show alerts.
 */
package com.velvotia.serveturelibrary.accessories

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity
import com.velvotia.serveturelibrary.util.ViewUtil

/**
 * Base of the app's activities: the loading dialog, alerts, the in-app web page, calls and mails.
 */
open class FrameworkBaseActivity : AppCompatActivity(), ApplicationScreen {

    /**
     * Created on first need and kept after dismissal, so later shows reuse it.
     */
    var loadingDialog: AlertDialog? = null

    override fun getContext(): Context = this

    /**
     * Does nothing unless the application object implements BaseCallbacks.
     */
    override fun startLoginActivity() {
        (application as? BaseCallbacks)?.startLoginActivity()
    }

    override fun close() {
        finish()
    }

    override fun showAlertDialog(message: String?) {
        ViewUtil.showMessageDialog(this, message)
    }

    /**
     * Back presses and outside taps do not close this dialog. Each button is added only when its
     * text is given, and its action may be null.
     */
    override fun showAlertDialog(
        title: String?, message: String?, okText: String?, cancelText: String?,
        okAction: Runnable?, cancelAction: Runnable?
    ) {
        val builder = AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
        if (okText != null) builder.setPositiveButton(okText) { _, _ -> okAction?.run() }
        if (cancelText != null) builder.setNegativeButton(cancelText) { _, _ -> cancelAction?.run() }
        builder.show()
    }

    override fun showLoadingBar() {
        // Shows whichever dialog is held, so after showLoadingBar(message) this shows that message
        // dialog again rather than a plain one.
        if (loadingDialog == null) loadingDialog = ViewUtil.createLoadingDialog(this)
        loadingDialog?.show()
    }

    override fun showLoadingBar(message: String?) {
        // The held dialog is dismissed and replaced by the one ViewUtil.createAlertDialog returns.
        loadingDialog?.dismiss()
        loadingDialog = ViewUtil.createAlertDialog(this, message)
        loadingDialog?.show()
    }

    override fun hideLoadingBar() {
        // Dismisses the dialog but keeps the instance.
        loadingDialog?.dismiss()
    }

    /**
     * Library screens have no job details of their own; the app's base activity opens them.
     */
    override fun startJobDetailsActivity(request: Request) {
    }

    override fun showFlyoverWebView(url: String?, title: String?, miniMode: Boolean, password: Boolean) {
        val intent = Intent(this, FlyoverWebViewActivity::class.java)
        // miniMode picks the key the text travels under, action_html or action_url; password is
        // sent as is_onboarding.
        intent.putExtra(if (miniMode) "action_html" else "action_url", url)
        intent.putExtra("flyover_webview_title", title)
        intent.putExtra("is_onboarding", password)
        startActivity(intent)
        // Runs right after startActivity so the slide animation applies to this transition.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
    }

    open fun call(number: String) {
        // ACTION_DIAL only fills the number into the dialer; the user places the call.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    open fun sendEmail(email: String, title: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        // The chooser lists the mail apps, with title as its heading.
        startActivity(Intent.createChooser(intent, title))
    }
}
