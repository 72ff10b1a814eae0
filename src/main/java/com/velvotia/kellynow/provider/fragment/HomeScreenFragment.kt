/*
 * Shows the provider home menu as an expandable list and turns taps on it into navigation. The
 * presenter is built in onCreateView and asked in onViewCreated for the profile and menu; it
 * answers through the IHomeScreen callbacks such as showMenu, startPayAndHours and setESWorkFlows.
 * Each tap goes by menu type or mobile partner to a new activity, a presenter request, or an
 * in-app web view shown by the host ProviderMainActivity, which every cast here expects.
 * ESWorkflowUrl is the one piece of shared state: setESWorkFlows must fill it before a tap on
 * partner id 1 can show the workflow page.
 */
package com.velvotia.kellynow.provider.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.velvotia.kellynow.R
import com.velvotia.kellynow.activity.ReviewInterpreterActivity
import com.velvotia.kellynow.provider.activity.EarningsActivity
import com.velvotia.kellynow.provider.activity.NotificationHistoryActivity
import com.velvotia.kellynow.provider.activity.ProviderMainActivity
import com.velvotia.serveturelibrary.model.prism.PrismResponse
import com.velvotia.serveturelibrary.provider.activity.PreferencesMenuActivity
import com.velvotia.serveturelibrary.provider.adapter.HomeMenuAdapter
import com.velvotia.serveturelibrary.provider.model.HomeMenuItem
import com.velvotia.serveturelibrary.provider.presenter.HomeScreenPresenter
import com.velvotia.serveturelibrary.provider.presenter.IHomeScreen
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.UserAuth
import io.intercom.android.sdk.Intercom
import java.io.Serializable
import paystub.com.velvotia.paystublibrary.ui.paylist.PayListActivity

class HomeScreenFragment : Fragment(), IHomeScreen {

	private val TAG = "HomeScreenFragment"
	/**
	 * Stays empty until setESWorkFlows runs; showESWorkFlows reads empty as "not ready yet".
	 */
	private var ESWorkflowUrl = ""

	lateinit var adapter: HomeMenuAdapter
	lateinit var presenter: HomeScreenPresenter

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// The presenter is created before the view exists, so onViewCreated can use it at once;
		// addView registers this fragment as the presenter's callback target.
		presenter = HomeScreenPresenter(requireActivity())
		presenter.addView(this)
		return inflater.inflate(R.layout.provider_home_fragment, null)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Profile and menu are only requested here; results arrive later through callbacks such as
		// showMenu or showError.
		presenter.getUserProfile()
		presenter.getHomeMenuItems()
	}

	override fun showError(message: String?) {
		Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
	}

	override fun showMenu(menu: List<HomeMenuItem>) {
		adapter = HomeMenuAdapter(requireContext(), menu, ContextCompat.getColor(requireContext(), R.color.white_full), ContextCompat.getColor(requireContext(), R.color.primary ))
		val activity = activity as ProviderMainActivity
		requireView().findViewById<ExpandableListView>(R.id.expandableList).setAdapter(adapter)
		requireView().findViewById<ExpandableListView>(R.id.expandableList).setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
			val data = menu[groupPosition].urlData[childPosition]
			if (data.mobilePartnerId != 0) {
				onMobilePartnerItemClicked(data)
			} else if (data.link.isNotEmpty()) {
				if (data.externalBrowser) {
					openWebPage(data.link)
				} else {
					activity.showFlyoverWebView(data.link, data.title, false, false)
				}
			} else {
				showError("Not configured")
			}
			// Returning false reports the child click as not consumed.
			false
		}

		requireView().findViewById<ExpandableListView>(R.id.expandableList).setOnGroupClickListener { parent, v, groupPosition, id ->
			val item = menu[groupPosition]
			// Only non-nested groups act on a group tap, and the first urlData entry alone decides
			// the action.
			if(!item.isNested){
				when(item.urlData.first().type){
					HomeMenuItem.MenuType.external -> {
						if(item.urlData.first().externalBrowser){
							openWebPage(item.urlData.first().link)
						}else{
							activity.showFlyoverWebView(item.urlData.first().link, item.urlData.first().title, false, false)
						}
					}
					HomeMenuItem.MenuType.mobile_partner_id -> {
						onMobilePartnerItemClicked(item.urlData.first())
					}
					HomeMenuItem.MenuType.earnings -> {
						startActivity(Intent(requireContext(), EarningsActivity::class.java))
					}
					HomeMenuItem.MenuType.review -> {
						startActivity(Intent(requireContext(), ReviewInterpreterActivity::class.java))
					}
					HomeMenuItem.MenuType.pay_hours -> {
						// For the staffmark app, the host handles pay and hours. Otherwise a
						// missing partner or any partnerId other than 23 falls back to the
						// presenter's pay request.
						if(AppConfig.getAppName(Config.getInstance().appId) == AppName.staffmark){
							(this.activity as ProviderMainActivity).onPayHoursClicked()
						}else{
							val mobilePartner = presenter.getMobilePartnerForId(item.urlData.first().mobilePartnerId)

							if(mobilePartner == null){
								presenter.getPrismPayAndHours()
							}else{
								if (mobilePartner.partnerId == 23){
									val intent = Intent(requireContext(), PayListActivity::class.java)
									// partnerInfo is changed in place to carry the employee id
									// under "ext_employee_id" before it is sent as
									// "bold_response"; if partnerInfo is null, nothing is added.
									mobilePartner.partnerInfo?.put("ext_employee_id" , UserAuth.getUserEmployeeId(requireContext()))
									intent.putExtra("bold_response", mobilePartner.partnerInfo as Serializable?)
									startActivity(intent)
								}else {
									presenter.getPrismPayAndHours()
								}
							}
						}
					}
					HomeMenuItem.MenuType.job_preferences -> {
						startActivity(Intent(requireContext(), PreferencesMenuActivity::class.java))
					}
					HomeMenuItem.MenuType.branch -> showError("branch type not implemented")
					HomeMenuItem.MenuType.ep_target -> {}
					HomeMenuItem.MenuType.nest -> {}
					HomeMenuItem.MenuType.notifications -> {
						val intent = Intent(requireContext(), NotificationHistoryActivity::class.java)
						// Started from the host activity, so the result comes back to the host's
						// onActivityResult under NOTIFICATION_REQUEST_CODE.
						this.activity?.startActivityForResult(intent, ProviderMainActivity.NOTIFICATION_REQUEST_CODE)
					}
					HomeMenuItem.MenuType.share -> {
						presenter.onReferColleagueClicked()
					}
					HomeMenuItem.MenuType.none -> {
						activity.showFlyoverWebView(item.urlData.first().link, item.urlData.first().title, false, false)
					}
					else -> showError("This menu is not available")
				}
			}
			// Returning false leaves the list free to run its default expand and collapse.
			false
		}
	}

	private fun onMobilePartnerItemClicked(urlData : HomeMenuItem.UrlData) {
		// If no partner matches the id, the tap does nothing.
		val mobilePartner = presenter.getMobilePartnerForId(urlData.mobilePartnerId)

		if(mobilePartner != null){
			// saml and avionte_sso partners are routed by type whatever their id; every other type
			// goes by id, and unlisted ids fall back to the SAML workflow. Example: an id of 1
			// with another type calls showESWorkFlows.
			when(mobilePartner.partnerType){
				HomeMenuItem.MobilePartnerType.saml -> presenter.startSAMLWorkflow(urlData.mobilePartnerId)
				HomeMenuItem.MobilePartnerType.avionte_sso -> {
					presenter.getAvionteTotP(urlData.mobilePartnerId, urlData.title)
				}
				else -> {
					// Other partner types are handled by their mobile partner id
					when(urlData.mobilePartnerId){
						4 -> presenter.initEmployeePortal(urlData)
						5 -> Intercom.client().displayMessenger()
						10 ->{
							presenter.getBullhornTimeAndExpenseHtml()
						}
						6 ->{
							presenter.startSAMLWorkflow(urlData.mobilePartnerId)
						}
						12 ->{
							presenter.getPrismPayAndHours()
						}
						21 -> presenter.getAvionteTotP(urlData.mobilePartnerId, urlData.title)
						1 -> showESWorkFlows()
						3 -> presenter.onReferColleagueClicked()
						else -> presenter.startSAMLWorkflow(urlData.mobilePartnerId)
					}
				}
			}
		}
	}

	/**
	 * The intent starts only when the fragment is attached and some app can handle the URI;
	 * otherwise the tap does nothing.
	 */
	fun openWebPage(url: String) {
		val webpage = Uri.parse(url)
		val intent = Intent(Intent.ACTION_VIEW, webpage)
		val packageManager = activity?.packageManager
		if (packageManager != null && intent.resolveActivity(packageManager) != null) {
			startActivity(intent)
		}
	}

	/**
	 * Called back after getPrismPayAndHours; the response goes under "prism_response", while the
	 * partner 23 path uses "bold_response".
	 */
	override fun startPayAndHours(prismResponse: PrismResponse) {
		val bundle = Bundle()
		bundle.putSerializable("prism_response", prismResponse)
		val intent = Intent(context, PayListActivity::class.java)
		intent.putExtras(bundle)
		startActivity(intent)
	}

	/**
	 * Passes isHtml as true so the flyover renders htmlData as markup, not as a URL.
	 */
	override fun loadHtmlToWebview(title: String, htmlData: String) {
		(activity as ProviderMainActivity).showFlyoverWebView(htmlData, title, true, false)
	}
	override fun showFlyoverWebView(urlToShow: String, title: String, isHtml: Boolean) {
		(activity as ProviderMainActivity).showFlyoverWebView(urlToShow, title, isHtml, false)
	}

	/**
	 * Gives the presenter the host activity's dynamicLink.
	 */
	override fun getDynamicLink(): String {
		return (activity as ProviderMainActivity).dynamicLink
	}

	/**
	 * Only stores the URL; nothing is shown until showESWorkFlows. Example: signingUrl S, token
	 * abc and ApplicantId 7 give S?verified=1&access_token=abc&applicant_id=7.
	 */
	override fun setESWorkFlows(accessToken: String?, signingUrl: String) {
		// receiving token and url before showing it
		ESWorkflowUrl = signingUrl+"?verified=1"+"&access_token="+accessToken+"&applicant_id="+DataManager.stringValueWithKey(
				"ApplicantId")
	}

	/**
	 * Hands off to the host activity, which owns the profile icon.
	 */
	override fun hideProfileIcon() {
		(activity as ProviderMainActivity).hideProfileIcon()
	}

	/**
	 * Reads the URL stored by setESWorkFlows; if it is still empty, the user is asked to wait and
	 * try again.
	 */
	fun showESWorkFlows() {
		// showing the workflow page inside the app.
		if (ESWorkflowUrl.isNotEmpty()) {
			(activity as ProviderMainActivity).showFlyoverWebView(ESWorkflowUrl, getString(R.string.employ_your_form), false, false)
		}else {
			showError("Workflow receive url is missing. Please wait and try again.")
		}
	}
}
