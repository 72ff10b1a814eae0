package com.velvotia.serveturelibrary.requester.screen

import com.velvotia.serveturelibrary.model.requester.job.JobOrderReports
import org.threeten.bp.LocalDateTime

/**
 * The job-order reports list. fieldId is the sort field of the loaded page, asOfDate its
 * "ends after" date; increasePage tells an appended page from a new list.
 */
interface MainJobsScreen {
    fun loadData(data: List<JobOrderReports>, fieldId: Int, asOfDate: LocalDateTime, increasePage: Boolean, totalCount: Int?)
    fun showLoading()
    fun hideLoading()
}
