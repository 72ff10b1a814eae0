/*
 * Callbacks the verify-details presenter makes around one verify call: loading shown and hidden,
 * then success or a message.
 */
package com.velvotia.serveturelibrary.requester.screen

import com.velvotia.serveturelibrary.accessories.ApplicationScreen

/**
 * One shift being edited and verified.
 */
interface MainVerifyDetailsScreen : ApplicationScreen {
    fun successfulVerify()
    fun showLoading()
    fun hideLoading()
    fun showMessage(message: String)
}
