/*
 * Loads job-order reports from the server one page at a time and hands them to the jobs screen.
 * The page number, sort order and as-of date are stored between calls, and getJobs falls back to
 * the stored sort and date when none are given. A successful load records the page it fetched, so
 * the next append asks for the one after. Requests run on an I/O thread and deliver on the main
 * thread; detachScreen disposes any still in flight.
 */
package com.velvotia.serveturelibrary.requester.presenter

import android.content.Context
import com.google.gson.JsonObject
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.serverRequest.JobOrderReportOrder
import com.velvotia.serveturelibrary.requester.screen.MainJobsScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.UserAuth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Job-order reports that end after a date, sorted by submit date (newest first) or start date, a
 * page of PAGE_SIZE at a time.
 */
class MainJobsPresenter(val context: Context, screen: MainJobsScreen) : Presenter<MainJobsScreen, Any>(screen, null) {

    private var pageNumber = 1
    private var localOrderBy = JobOrderReportOrder(false, 5)
    /**
     * Fixed when the presenter is created, unless setLocalAsOfDateTime replaces it.
     */
    private var localAsOfDateTime: LocalDateTime = LocalDateTime.now()
    private val subscriptions = CompositeDisposable()

    override fun detachScreen() {
        super.detachScreen()
        subscriptions.clear()
    }

    fun setPageNumber(pageNumber: Int) {
        this.pageNumber = pageNumber
    }

    fun setLocalOrderBy(order: JobOrderReportOrder) {
        localOrderBy = order
    }

    fun setLocalAsOfDateTime(asOfDate: LocalDateTime) {
        localAsOfDateTime = asOfDate
    }

    /**
     * append asks for the page after the last one loaded and adds it to the list shown.
     */
    fun getJobs(asOfDate: LocalDateTime? = localAsOfDateTime, order: JobOrderReportOrder? = localOrderBy, append: Boolean) {
        // A null argument falls back to the stored value, the same as leaving it out; getJobs
        // itself never changes the stored sort or date.
        val date = asOfDate ?: localAsOfDateTime
        val sort = order ?: localOrderBy
        // After page 3 has loaded, append asks for page 4; without append, page 3 is fetched
        // again.
        val page = if (append) pageNumber + 1 else pageNumber
        val body = JsonObject()
        body.addProperty("page", page)
        body.addProperty("page_size", PAGE_SIZE)
        // ISO_LOCAL_DATE_TIME carries no zone or offset, so the server gets the device's local
        // wall-clock time.
        body.addProperty("as_of_date", date.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
        body.addProperty("order_by_field", sort.fieldId)
        body.addProperty("order_ascending", sort.ascending)
        screen?.showLoading()
        subscriptions.add(Server.getInstance().getJobOrderReports(UserAuth.getAuthToken(context), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                screen?.hideLoading()
                // The page only advances on success, so a failed append asks for the same page
                // next time.
                pageNumber = page
                // A missing list is shown as empty.
                screen?.loadData(response.jobOrderReports ?: listOf(), sort.fieldId, date, append, response.totalCount)
            }, {
                // Errors are only logged; the screen keeps the list it already had.
                screen?.hideLoading()
                (it as java.lang.Throwable).printStackTrace()
            }))
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
