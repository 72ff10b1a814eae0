/*
 * Calls the sessions presenter makes on its list. Rows are flexible-adapter items, so headers and
 * request rows share one position numbering with the presenter's copy.
 */
package com.velvotia.serveturelibrary.requester.screen

import android.content.Context
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * The requester's sessions list: MainSessionsPresenter adds, replaces and updates its rows.
 */
interface IMainSessionsScreen {
    fun addItems(items: List<IFlexible<*>>)
    /**
     * Replaces every row; used for page 1 and after a reload.
     */
    fun setItems(items: List<IFlexible<*>>)
    fun addItem(position: Int, item: IFlexible<*>)
    fun updateItem(position: Int, item: IFlexible<*>)
    fun removeItem(position: Int)
    fun scrollToPosition(position: Int)
    fun showLoading()
    fun hideLoading()
    /**
     * Source of the context for the auth token on page requests.
     */
    fun getActivityContext(): Context
}
