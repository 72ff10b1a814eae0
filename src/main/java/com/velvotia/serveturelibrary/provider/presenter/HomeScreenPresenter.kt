package com.velvotia.serveturelibrary.provider.presenter

import android.app.Activity
import android.content.Intent
import com.google.gson.reflect.TypeToken
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.base.BasePresenter
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.model.prism.PrismParams
import com.velvotia.serveturelibrary.model.response.MobilePartner
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse
import com.velvotia.serveturelibrary.provider.model.HomeMenuItem
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.UserAuth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Drives the worker's Home tab: the menu from "app_ordered_links" and the partner links behind
 * its items, the same partner paths ProviderMainPresenter takes for the more menu.
 */
class HomeScreenPresenter(private val activity: Activity) : BasePresenter<IHomeScreen> {
    private var view: IHomeScreen? = null
    private var userProfile: UserProfile? = null

    override fun addView(view: IHomeScreen) { this.view = view }
    override fun removeView() { view = null }

    private fun initialData() = Config.getInstance().selectedMarketplaceInitialDataResponse
            ?: Config.getInstance().defaultInitialDataResponse

    fun getUserProfile() {
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(activity), HashMap<String, Int>())
                .enqueue(object : Callback<ProfileInfoResponse> {
                    override fun onResponse(call: Call<ProfileInfoResponse>, response: Response<ProfileInfoResponse>) {
                        if (response.isSuccessful && response.body() != null) {
                            userProfile = UserProfile.createFromProfileInfoResponse(response.body())
                        }
                    }
                    override fun onFailure(call: Call<ProfileInfoResponse>, t: Throwable) {
                        view?.showError(t.message)
                    }
                })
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

    fun getMobilePartnerForId(id: Int): MobilePartner? = initialData()?.mobilePartners?.firstOrNull { it.partnerId == id }

    fun getPrismPayAndHours() {
        val df = SimpleDateFormat("yyyy-MM-dd")
        val to = Date()
        val from = Date(to.time - 31L * 24 * 3600 * 1000)
        Server.getInstance().getPrismPayAnyHours(UserAuth.getAuthToken(activity), PrismParams("12", df.format(from), df.format(to)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful && response.body() != null) view?.startPayAndHours(response.body()!!)
                    else view?.showError(response.message())
                }, { t -> view?.showError(t.message) })
    }

    /** Partner 3 opens the referral page built from its info and the profile; else a share text. */
    fun onReferColleagueClicked() {
        val info = getMobilePartnerForId(3)?.partnerInfo
        val profile = userProfile
        if (info != null && profile != null) {
            val url = info["base_url"].toString() + "?ambassador[" + info["ext_employee_id"] + "]=" + profile.extEmployeeId +
                    "&ambassador[" + info["email_address"] + "]=" + profile.emailAddress +
                    "&ambassador[" + info["first_name"] + "]=" + profile.firstName +
                    "&ambassador[" + info["last_name"] + "]=" + profile.lastName +
                    "&ambassador[" + info["mobile_phone"] + "]=" + profile.phone +
                    "&secure_token=" + info["secure_token"]
            view?.showFlyoverWebView(url, "", false)
        } else {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_title))
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_message) + "\n\nhttps://" + view?.getDynamicLink() + "/invite")
            intent.type = "text/plain"
            view?.startActivityForResult(intent, REQUEST_INVITE)
        }
    }

    fun startSAMLWorkflow(mobilePartnerId: Int) {
        val partner = getMobilePartnerForId(mobilePartnerId)
        val path = partner?.partnerInfo?.get("workn_saml_idp_url") as String?
        if (path.isNullOrEmpty()) {
            view?.showError("Not configured")
            return
        }
        val base = Server.localHost(if (UserAuth.isTestMode(activity)) "https://dev.backend.example/api/" else "https://prod1.backend.example/api/")
        val body = HashMap<String, Any>()
        body["mobile_partner_id"] = mobilePartnerId
        Server.getInstance().getSAMLHtml(base + path, UserAuth.getAuthToken(activity), body)
                .enqueue(object : Callback<com.velvotia.serveturelibrary.model.response.SAMLResponse> {
                    override fun onResponse(call: Call<com.velvotia.serveturelibrary.model.response.SAMLResponse>, response: Response<com.velvotia.serveturelibrary.model.response.SAMLResponse>) {
                        if (response.isSuccessful && response.body() != null) view?.loadHtmlToWebview("", response.body()!!.htmlData)
                        else view?.showError(response.message())
                    }
                    override fun onFailure(call: Call<com.velvotia.serveturelibrary.model.response.SAMLResponse>, t: Throwable) {
                        view?.showError(t.message)
                    }
                })
    }

    /** Avionte single sign-on goes through the partner's SAML page, shown under the item's title. */
    fun getAvionteTotP(mobilePartnerId: Int, title: String) {
        startSAMLWorkflow(mobilePartnerId)
    }

    /** Employee portal (partner 4): authorize with its credentials, then open the access URL. */
    fun initEmployeePortal(urlData: HomeMenuItem.UrlData) {
        val info = getMobilePartnerForId(4)?.partnerInfo ?: return view?.showError("Not configured") ?: Unit
        val auth = info["auth_info"] as Map<*, *>
        val params = (auth["params"] as Map<*, *>).entries.associate { it.key.toString() to it.value.toString() }
        var token: String? = null
        Server.getEmployeePortalInstance().authorize(auth["url"].toString(), params)
                .flatMap { r ->
                    token = r.body()?.accessToken
                    Server.getEmployeePortalInstance().getAccessUrl(info["access_url"].toString(), mapOf("accessToken" to token.toString()))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ r ->
                    val url = r.body()?.accessURL
                    if (url != null) view?.showFlyoverWebView(url + "?token=" + token + "&target=" + urlData.link, urlData.title, false)
                    else view?.showError(r.message())
                }, { t -> view?.showError(t.message) })
    }

    fun getBullhornTimeAndExpenseHtml() {
        val path = getMobilePartnerForId(10)?.partnerInfo?.get("workn_saml_idp_url")?.toString()
                ?: return view?.showError("Not configured") ?: Unit
        val body = HashMap<String, Any>()
        body["mobile_partner_id"] = 10
        Server.getInstance().getBullhornTimeAndExpenseHtml(path, UserAuth.getAuthToken(activity), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ r -> if (r.isSuccessful && r.body() != null) view?.loadHtmlToWebview("", r.body()!!.html_data) },
                        { t -> view?.showError(t.message) })
    }

    companion object {
        const val REQUEST_INVITE = 9919
    }
}
