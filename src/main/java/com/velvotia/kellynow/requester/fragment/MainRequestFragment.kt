/*
 * Hosts the new request form as a ViewPager of pages linked to a TabLayout. MainRequestPresenter
 * loads the form data and calls back through IMainRequestScreen to set the tab labels and hand
 * over its AttributeCollectionController. Changing the page tells the presenter which tab is
 * active. The host activity must implement IMainScreen, which shows and hides the loading bar.
 * Activity results go to the presenter's attribute collection controller.
 */
package com.velvotia.kellynow.requester.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velvotia.kellynow.R
import com.velvotia.serveturelibrary.requester.adapter.MainRequestFragmentPagerAdapter
import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController
import com.velvotia.serveturelibrary.requester.presenter.MainRequestPresenter
import com.velvotia.serveturelibrary.requester.screen.IMainScreen
import com.velvotia.serveturelibrary.requester.view.IMainRequestScreen

class MainRequestFragment : Fragment(), IMainRequestScreen {
    private var iMainScreen: IMainScreen? = null
    private var presenter: MainRequestPresenter? = null
    private var pagerAdapter: MainRequestFragmentPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated with a null parent, so its root does not receive layout params
        // from the container.
        return inflater.inflate(R.layout.main_request, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = MainRequestPresenter(this)
        // The form data is requested before the pager adapter is built, and that adapter is given
        // the same presenter.
        presenter!!.getRequestFormData()
        pagerAdapter = MainRequestFragmentPagerAdapter(
            childFragmentManager,
            presenter!!
        )
        requireView().findViewById<ViewPager>(R.id.vp_main_request).adapter = pagerAdapter
        // setupWithViewPager builds the tabs from the adapter. setTabLayoutTexts later overwrites
        // their labels by position.
        requireView().findViewById<TabLayout>(R.id.tl_main_request).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vp_main_request))

        requireView().findViewById<ViewPager>(R.id.vp_main_request).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            override fun onPageSelected(position: Int) {
                // The newly selected page position is passed to the presenter.
                presenter?.changeWhenTypeForPosition(position)
            }
            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    override fun setTabLayoutTexts(stringKeys: ArrayList<String>) {
        // Each string becomes the label of the tab at its index. The null-safe call skips any
        // index that has no tab.
        stringKeys.forEachIndexed { index, key ->
            val tabAt = requireView().findViewById<TabLayout>(R.id.tl_main_request).getTabAt(index)
            tabAt?.text = key
        }
    }

    override fun onAttributeCollectionReady(attributeCollectionController: AttributeCollectionController) {
        // The controller starts activities through this fragment, so their results come back to
        // onActivityResult below.
        attributeCollectionController.setResultActivityCreator { intent, requestCode -> startActivityForResult(intent, requestCode) }
    }

    override fun getActivityContext(): Context {
        return requireContext()
    }

    override fun getAttributeCollectionController(): AttributeCollectionController {
        // This relies on presenter already being set, which onAttach does before the view exists.
        return presenter!!.attributeCollectionController
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement IMainScreen throws a RuntimeException.
        if (context is IMainScreen) {
            iMainScreen = context
        } else {
            throw RuntimeException("$context must implement IMainScreen")
        }
        presenter = MainRequestPresenter(this)
    }

    override fun onDetach() {
        super.onDetach()
        iMainScreen = null
        // The host reference is cleared and the presenter is detached, so later loading calls
        // through iMainScreen do nothing.
        presenter?.detachScreen()
    }

    override fun showLoadingBar() {
        iMainScreen?.showLoadingBar()
    }

    override fun hideLoadingBar() {
        iMainScreen?.hideLoadingBar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded to the attribute collection controller through null-safe calls,
        // so it is dropped if the presenter or its controller is missing.
        presenter?.attributeCollectionController?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        val TAG: String = "MainRequestFragment"
    }
}
