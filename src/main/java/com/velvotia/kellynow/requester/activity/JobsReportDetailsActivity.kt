/*
 * Shows the details of one JobOrderReports, passed as a parcelable extra under the reportDetails
 * key. Text views are filled with labels from LanguageManager and with values converted from UTC
 * to the device's time zone. The private helpers turn the report's date strings, time strings and
 * timestamp strings into short display forms. setStatus maps the numeric status type to a
 * RequestStatusView state. Without the extra, only the toolbar's back navigation is set up.
 */
package com.velvotia.kellynow.requester.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.velvotia.kellynow.R
import com.velvotia.kellynow.view.request.RequestStatusView
import com.velvotia.serveturelibrary.model.requester.job.JobOrderReports
import com.velvotia.serveturelibrary.util.LanguageManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

class JobsReportDetailsActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key under which callers must put the JobOrderReports parcelable.
         */
        const val reportDetails = "reportDetails"
    }

    /**
     * Patterns that the report's separate time and date strings must match; any other shape makes
     * parsing throw.
     */
    private val normalTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
    private val normalDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_report_details)
        // Every view update sits inside this let, so a missing extra leaves the layout's default
        // texts in place.
        intent?.getParcelableExtra<JobOrderReports>(reportDetails)?.let { reportData ->
            findViewById<TextView>(R.id.tvJobName).text = reportData.keyAttrib
            findViewById<TextView>(R.id.tvJobDate).text =
                "${getShortDateString(reportData.jobStartDate)} - ${getShortDateString(reportData.jobEndDate)}"
            findViewById<TextView>(R.id.tvJobTime).text =
                "${getLocalTime(reportData.jobStartDate, reportData.jobStartTime)} - ${getLocalTime(
                    reportData.jobEndDate,
                    reportData.jobEndTime
                )}"
            findViewById<TextView>(R.id.tvJobOrderId).text =
                "${LanguageManager.getInstance().getString("requester_job_order_details_job_order_id")} ${reportData.jobOrderId}"
            findViewById<TextView>(R.id.tvSubmitDate).text =
                "${LanguageManager.getInstance().getString("requester_job_order_details_submit_date")} ${getShortDateString(
                    reportData.jobSubmitDate
                )}"
            findViewById<TextView>(R.id.tvNextShift).text =
                "${LanguageManager.getInstance().getString("requester_job_order_details_next_shift")} ${getShortDateTimeString(
                    reportData.nextShift
                )}"
            findViewById<TextView>(R.id.tvCommittedCount).text =
                "${LanguageManager.getInstance().getString(
                    "requester_job_order_details_current_worker_count"
                )} ${reportData.currentWorkerCount}"
            findViewById<TextView>(R.id.tvRequestedCount).text =
                "${LanguageManager.getInstance().getString(
                    "requester_job_order_details_total_worker_count"
                )} ${reportData.totalWorkerCount}"
            findViewById<TextView>(R.id.tvRequesterName).text =
                "${reportData.requesterFirstName} ${reportData.requesterLastName}"

            // jobName is passed as the name shown when the status type is 2.
            setStatus(reportData.status?.type, reportData.jobName)

            findViewById<RequestStatusView>(R.id.job_details_request_status_view).hideActionButton()

            // The type string goes through toInt, which throws NumberFormatException if it is not
            // a whole number.
            reportData.type?.let { type ->
                findViewById<RequestStatusView>(R.id.job_details_request_status_view).setRequestType(
                    type.toInt()
                )
            }

            findViewById<Toolbar>(R.id.toolbar).title = reportData.keyAttrib
        }
        // Kept outside the let so the back arrow works even when no report was passed.
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_navigate_before_white_24dp)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    private fun setStatus(statusType: Int?, interpreterName: String?) {
        // Only types 1, 2, 3, 5 and 7 have a state; null or any other value hides the whole status
        // view.
        when (statusType) {
            1 ->
                findViewById<RequestStatusView>(R.id.job_details_request_status_view)
                    .setStatusActive()
            7 ->
                findViewById<RequestStatusView>(R.id.job_details_request_status_view)
                    .setCanceledStatus()
            2 ->
                findViewById<RequestStatusView>(R.id.job_details_request_status_view)
                    .setStatusInterpreterHired(interpreterName)
            5 ->
                findViewById<RequestStatusView>(R.id.job_details_request_status_view)
                    .setStatusComplete()
            3 ->
                findViewById<RequestStatusView>(R.id.job_details_request_status_view)
                    .setStatusAwaitingResponse()
            else -> findViewById<RequestStatusView>(R.id.job_details_request_status_view).visibility =
                View.GONE
        }
    }

    /**
     * Joins the date and time strings, reads them as a UTC moment and formats that moment in the
     * device's default zone. For example, a time of 14:30:00 on a device at UTC+2 gives 4:30 PM,
     * and the shown hour can fall on the neighbouring day. Returns null when either part is
     * missing.
     */
    private fun getLocalTime(date: String?, time: String?): String? =
        if (date == null || time == null) null else {
            DateTime(Date(LocalDateTime.of(date.toLocalDate(), time.toLocalTime()).toEpochSecond(ZoneOffset.UTC) * 1000L))
                .withZone(DateTimeZone.getDefault())
                .let { DateTime(it.millis) }
                .toString("h:mm aa")
        }

    /**
     * SimpleDateFormat parses in the default zone, so the date becomes local midnight, and
     * converting to the default zone keeps the same calendar day. The output is
     * month/day/two-digit year with no leading zeros. An unparseable string throws ParseException.
     */
    private fun getShortDateString(dateString: String?): String? = when (dateString) {
        null -> null
        else -> SimpleDateFormat("yyyy-MM-dd").parse(dateString)
            .let { date -> DateTime(date).withZone(DateTimeZone.getDefault()).toLocalDateTime() }
            .toString("M/d/yy")
    }

    /**
     * The 'Z' is matched as literal text, so the parser's UTC zone is what makes the timestamp
     * UTC. The result is shown in the device's zone with a 12-hour clock.
     */
    private fun getShortDateTimeString(dateString: String?): String? = when (dateString) {
        null -> null
        else -> DateTime(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(dateString))
            .withZone(DateTimeZone.getDefault()).toLocalDateTime().toString("M/d/yy, h:mm a")
    }

    private fun String.toLocalTime(): LocalTime = LocalTime.parse(this, normalTimeFormatter)

    private fun String.toLocalDate(): LocalDate = LocalDate.parse(this, normalDateFormatter)
}
