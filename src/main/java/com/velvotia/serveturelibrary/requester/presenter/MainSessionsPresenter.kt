/*
 * Drives the requester's sessions list. getMyRequests posts a page request with the selected
 * status ids. On success it turns the returned requests into header and row items, keeps them in
 * items and hands them to the screen. Event-bus streams opened in init either replace one row in
 * place or call reload, which drops the pending page request, resets paging and asks for page 1
 * again; setting sessionStatusFilter does the same. detachScreen disposes the bus streams and any
 * page request together, because both live in one CompositeDisposable.
 */
package com.velvotia.serveturelibrary.requester.presenter

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.eventBus.EventBus
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.provider.view.calendar.holder.HeaderHolder
import com.velvotia.serveturelibrary.provider.view.calendar.holder.ItemHolder
import com.velvotia.serveturelibrary.requester.screen.IMainSessionsScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Constants
import com.velvotia.serveturelibrary.util.UserAuth
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The requester's sessions, loaded a page of Constants.SESSIONS_PAGE_SIZE at a time and grouped
 * under a header per day. The status filter goes to the server; changing it reloads page 1.
 */
class MainSessionsPresenter(screen: IMainSessionsScreen) : Presenter<IMainSessionsScreen, Any>(screen, null) {

    /**
     * isLoading blocks a second page request while one is in flight. reload clears it, as well as
     * each response.
     */
    var isLoading = false
    /**
     * Set once a page comes back shorter than the page size, so getMyRequests stops asking. Only
     * reload clears it.
     */
    var isLastPage = false
    /**
     * Number of the last page loaded; 0 means none yet, so the next request asks for page 1.
     */
    private var page = 0
    /**
     * Same rows as the screen, headers included, so an index here is the screen's position for
     * getSessionItem and updateItem.
     */
    private val items = ArrayList<IFlexible<*>>()
    /**
     * Holds the bus streams and every page request, so clearing it in detachScreen stops all of
     * them at once.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * The latest page subscription, kept only so reload can dispose it.
     */
    private var pageRequest: Disposable? = null

    /**
     * Every request status, all selected until the requester narrows them; null restores that.
     */
    var sessionStatusFilter: List<ListChoice>? = defaultStatusFilter()
        set(value) {
            field = value ?: defaultStatusFilter()
            // Runs on every assignment, even of an equal list, and restarts paging from page 1.
            reload()
        }

    /**
     * Subscribes at construction. Each stream delivers on the main thread, so the items list is
     * only touched there.
     */
    init {
        val bus = EventBus.getInstance()
        subscriptions.add(bus.getRequestUpdateEvent().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onRequestUpdated(it.request) }, ::printError))
        subscriptions.add(bus.getRequestCreatedEvent().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reload() }, ::printError))
        subscriptions.add(bus.getCancelRequestEvent().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reload() }, ::printError))
        subscriptions.add(bus.getJobOrderCancelledEvent().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reload() }, ::printError))
        // The refresh event carries a collection; a single reload covers it however many entries
        // name the sessions list.
        subscriptions.add(bus.getRefreshDataEvent().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ events ->
                if (events.any { it.dataToRefresh == RefreshDataEvent.TYPE_MY_SESSIONS }) reload()
            }, ::printError))
    }

    /**
     * clear disposes every subscription but keeps the composite usable. After this, bus events no
     * longer reach the presenter.
     */
    override fun detachScreen() {
        super.detachScreen()
        subscriptions.clear()
    }

    /**
     * Loads the next page; the first page replaces the list, later ones are appended.
     */
    fun getMyRequests() {
        // Drops the call while a page is loading or after the last one, so scroll-driven repeats
        // cost nothing.
        if (isLoading || isLastPage) return
        isLoading = true
        screen?.showLoading()
        // page only advances in the success handler, so a failed request leaves it unchanged and
        // the next call asks for the same page.
        val nextPage = page + 1
        val body = JsonObject()
        body.addProperty("page", nextPage)
        body.addProperty("page_size", Constants.SESSIONS_PAGE_SIZE)
        val statuses = JsonArray()
        // Only selected choices are sent, as their ids. With none selected the server gets an
        // empty status_filter array.
        sessionStatusFilter?.filter { it.isSelected }?.forEach { statuses.add(it.id) }
        body.add("status_filter", statuses)
        subscriptions.add(Server.getInstance().getRequesterSessions(UserAuth.getAuthToken(screen.getActivityContext()), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                isLoading = false
                screen?.hideLoading()
                // A missing list counts as empty, which also marks this as the last page.
                val requests = response.requestList ?: listOf()
                page = nextPage
                // With a page size of 20, a page of 20 rows allows another request and a page of
                // 13 ends paging.
                isLastPage = requests.size < Constants.SESSIONS_PAGE_SIZE
                // Clearing before createItems matters: it makes createItems see no previous day,
                // so page 1 always starts with a header.
                if (nextPage == 1) items.clear()
                val newItems = createItems(requests)
                // Page 1 replaces the screen's rows through setItems; later pages go through
                // addItems at the end.
                if (nextPage == 1) {
                    items.addAll(newItems)
                    screen?.setItems(newItems)
                } else {
                    items.addAll(newItems)
                    screen?.addItems(newItems)
                }
            }, {
                // On failure only the loading state is undone; page, isLastPage and the shown rows
                // stay as they were.
                isLoading = false
                screen?.hideLoading()
                (it as java.lang.Throwable).printStackTrace()
            }).also { pageRequest = it })
    }

    /**
     * Shared error handler for the bus streams. An error still ends the stream it came from.
     */
    private fun printError(error: Throwable) = (error as java.lang.Throwable).printStackTrace()

    /**
     * Out-of-range positions give null instead of throwing.
     */
    fun getSessionItem(position: Int): IFlexible<*>? = items.getOrNull(position)

    private fun reload() {
        // CompositeDisposable.remove also disposes the request, so its late response cannot append
        // to the reloaded list.
        pageRequest?.let { subscriptions.remove(it) }
        page = 0
        isLastPage = false
        // Cleared here because the disposed request will never reach its own handler to clear it.
        isLoading = false
        getMyRequests()
    }

    /**
     * A header goes before the first request of each day, continuing from the last one shown.
     */
    private fun createItems(requests: List<Request>): List<IFlexible<*>> {
        val result = ArrayList<IFlexible<*>>()
        // Starts from the day of the last shown row. If page 1 ended on Monday and page 2 starts
        // on Monday, no second Monday header is added.
        var lastDay = (items.lastOrNull() as? ItemHolder)?.request?.requestDateString
        for (request in requests) {
            // Days are compared as strings, so two requests share a header only when their date
            // strings are equal.
            if (request.requestDateString != lastDay) {
                result.add(HeaderHolder(request))
                lastDay = request.requestDateString
            }
            result.add(ItemHolder(request))
        }
        return result
    }

    private fun onRequestUpdated(request: Request) {
        // Finds the row by requestId, skipping headers. A request that is not in the loaded pages
        // is ignored.
        val position = items.indexOfFirst { it is ItemHolder && it.request.requestId == request.requestId }
        if (position >= 0) {
            val item = ItemHolder(request)
            // Only the row is replaced; the headers around it stay as they are.
            items[position] = item
            screen?.updateItem(position, item)
        }
    }

    companion object {
        /**
         * Builds new ListChoice objects on each call, so toggling one list's selections leaves the
         * defaults untouched.
         */
        fun defaultStatusFilter(): List<ListChoice> = arrayListOf(
            ListChoice(1, "Active", true), ListChoice(2, "Hired", true), ListChoice(3, "Awaiting response", true),
            ListChoice(4, "Open", true), ListChoice(5, "Complete", true), ListChoice(6, "Denied", true),
            ListChoice(7, "Cancelled", true))
    }
}
