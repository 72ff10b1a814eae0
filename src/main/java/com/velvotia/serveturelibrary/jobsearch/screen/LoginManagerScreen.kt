/*
 * The callbacks a log-in reports through: hide the spinner, show a message, or open the requester
 * or provider main screen with its arguments.
 */
package com.velvotia.serveturelibrary.jobsearch.screen

import com.velvotia.serveturelibrary.model.StratusLocation

/**
 * What [com.velvotia.serveturelibrary.jobsearch.presenter.LoginManager] reports back after a log-in.
 */
interface LoginManagerScreen {
    fun hideLoading()
    fun showMessage(message: String)
    fun startRequesterMainActivity(parameter: String, list: List<StratusLocation>)
    fun startProviderMainActivity(status: Int, isStaffWorker: Boolean, isFirstLogin: Boolean)
}
