package com.velvotia.serveturelibrary.requester.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velvotia.serveturelibrary.requester.presenter.MainRequestPresenter

/**
 * One request form page per "when" type the requester may use, in the presenter's order.
 */
class MainRequestFragmentPagerAdapter(fm: FragmentManager, private val presenter: MainRequestPresenter) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = presenter.getRequestFormFragmentForPosition(position)

    override fun getCount(): Int = presenter.getRequestFormFragmentCount()
}
