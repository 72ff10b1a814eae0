/*
 * Declares what a home-screen presenter asks its view to do: render HTML or a flyover web view,
 * show errors or the menu, start activities for a result, and start the pay/hours and ES
 * workflows.
 */
package com.velvotia.serveturelibrary.provider.presenter

import android.content.Intent
import com.velvotia.serveturelibrary.model.prism.PrismResponse
import com.velvotia.serveturelibrary.provider.model.HomeMenuItem

interface IHomeScreen {
    fun loadHtmlToWebview(title: String, htmlData: String)
    fun showError(message: String?)
    fun getDynamicLink(): String
    fun startActivityForResult(sendIntent: Intent, requestInvite: Int)
    fun hideProfileIcon()
    fun showFlyoverWebView(urlToShow: String, title: String, isHtml: Boolean)
    fun showMenu(menu: List<HomeMenuItem>)
    fun startPayAndHours(prismResponse: PrismResponse)
    fun setESWorkFlows(accessToken: String?, signingUrl: String)
}
