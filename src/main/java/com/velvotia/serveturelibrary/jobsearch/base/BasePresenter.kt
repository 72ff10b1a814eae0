package com.velvotia.serveturelibrary.jobsearch.base

/**
 * A job-search presenter reports to one screen at a time: attached by addView, dropped by
 * removeView.
 */
interface BasePresenter<T> {
    fun addView(view: T)
    fun removeView()
}
