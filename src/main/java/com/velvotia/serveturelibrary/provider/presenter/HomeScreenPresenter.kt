package com.velvotia.serveturelibrary.provider.presenter

import android.app.Activity
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.velvotia.serveturelibrary.employstream.EmployStreamServer
import com.velvotia.serveturelibrary.jobsearch.base.BasePresenter
import com.velvotia.serveturelibrary.model.response.MobilePartner
import com.velvotia.serveturelibrary.provider.model.HomeMenuItem
import com.velvotia.serveturelibrary.provider.model.MoreMenuItem
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.UserAuth
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Drives the worker's Home tab: the menu from "app_ordered_links". The partner links behind its
 * items take ProviderMainPresenter's own paths (profile, Prism pay and hours, referral, SAML,
 * Bullhorn time and expense, employee portal), answered on the hosting main screen.
 */
class HomeScreenPresenter(private val activity: Activity) :
        ProviderMainPresenter(activity as IProviderMainScreen, null), BasePresenter<IHomeScreen> {
    private var view: IHomeScreen? = null

    override fun addView(view: IHomeScreen) { this.view = view }
    override fun removeView() { view = null }

    private fun initialData() = Config.getInstance().selectedMarketplaceInitialDataResponse
            ?: Config.getInstance().defaultInitialDataResponse

    /** Loads the profile the referral link needs; a try past the main screen's retries (0 to 10) leaves that screen alone. */
    fun getUserProfile() = getUserProfile(11)

    /**
     * Runs once the profile is in: EmployStream's "Your forms" (partner 1) gets its signing
     * URL and a token for the worker's applicant, handed to the view before its item opens them.
     */
    override fun getWorkflowStatus() {
        super.getWorkflowStatus()
        val es = EmployStreamServer.getEmployStreamRestInterface() ?: return
        val stored = DataManager.stringValueWithKey("ApplicantId")
        val applicant = if (!stored.isNullOrEmpty()) Observable.just(stored)
        else es.getApplicant(DataManager.stringValueWithKey("ESApiTokenKey"), UserAuth.getUserEmployeeId(activity))
                .map { it.body()?.applicantId ?: "" }
                .doOnNext { if (it.isNotEmpty()) DataManager.putStringValueWithKey("ApplicantId", it) }
        applicant.filter { it.isNotEmpty() }
                .flatMap { id -> es.getWorkflowUrl(DataManager.stringValueWithKey("ESApiTokenKey")).flatMap { url ->
                    es.getWorkflowToken(DataManager.stringValueWithKey("ESApiTokenKey"), id).map { Pair(it.body()?.accessToken, url.body()?.signingUrl ?: "") } } }
                .filter { it.second.isNotEmpty() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view?.setESWorkFlows(it.first, it.second) }, { Log.d("HomeScreenPresenter", it.localizedMessage ?: "") })
    }

    /** Items in their "order"; a disabled profile entry hides the profile icon. */
    fun getHomeMenuItems() {
        val link = initialData()?.getGeneralName("app_ordered_links")?.data_content ?: return
        val items: List<HomeMenuItem> = Server.serverGsonVelvotia.fromJson(link, object : TypeToken<ArrayList<HomeMenuItem>>() {}.type)
        if (items.any { it.urlData.firstOrNull()?.type == HomeMenuItem.MenuType.profile && !it.urlData.first().enabled }) {
            view?.hideProfileIcon()
        }
        view?.showMenu(items.filter { it.urlData.isNotEmpty() && it.urlData.first().type != HomeMenuItem.MenuType.profile }
                .sortedBy { it.order ?: Int.MAX_VALUE })
    }

    fun getMobilePartnerForId(id: Int): MobilePartner? = findMobilePartnerById(id)

    fun startSAMLWorkflow(mobilePartnerId: Int) = startSAMLWorkflow(findMobilePartnerById(mobilePartnerId))

    /** Avionte's sign-on is the partner's SAML page. */
    fun getAvionteTotP(mobilePartnerId: Int, title: String) = startSAMLWorkflow(mobilePartnerId)

    /** The main screen reads partner 4's credentials and opens the item's target. */
    fun initEmployeePortal(urlData: HomeMenuItem.UrlData) =
            (activity as IProviderMainScreen).initEmployeePortal(MoreMenuItem().apply { title = urlData.title; link = urlData.link })
}
