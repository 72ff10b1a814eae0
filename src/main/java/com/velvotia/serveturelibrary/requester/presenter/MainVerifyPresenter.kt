/*
 * Fetches timesheet job-order choices and shifts from Server, runs each call on the io scheduler
 * and delivers the result on the Android main thread to the attached MainVerifyScreen. It also
 * sends verify and un-verify requests and builds the selectable billing periods. Every
 * subscription goes into one CompositeDisposable, which detachScreen clears. billingInfo is filled
 * only by getJobOrderChoiceList and read by createTimePeriodList, so periods built before the
 * choice list has loaded use the defaults of daily periods starting on Sunday. The companion's
 * time-string converters mostly feed createVerifyRequest, which turns local shift times into UTC
 * strings.
 */
package com.velvotia.serveturelibrary.requester.presenter

import android.content.Context

import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.TimeSheetRequest
import com.velvotia.serveturelibrary.model.response.TimeSheetBillingInfo
import com.velvotia.serveturelibrary.model.response.TimeSheetOrderInfo
import com.velvotia.serveturelibrary.model.serverRequest.TimeSheetShiftsRequest
import com.velvotia.serveturelibrary.model.serverRequest.TimesheetChoicesRequest
import com.velvotia.serveturelibrary.model.serverRequest.UnVerifyShiftRequest
import com.velvotia.serveturelibrary.model.serverRequest.VerifyChanges
import com.velvotia.serveturelibrary.model.serverRequest.VerifyRequest
import com.velvotia.serveturelibrary.model.serverRequest.VerifyShiftsRequest
import com.velvotia.serveturelibrary.requester.screen.MainVerifyScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Every callback reaches the screen through screen?, so a callback that runs while no screen is
 * attached changes no UI.
 */
class MainVerifyPresenter(screen: MainVerifyScreen, val context: Context) : Presenter<MainVerifyScreen, Any>(screen, null) {

    /**
     * clear() disposes every pending request but leaves the container usable, so the presenter can
     * start new calls after the screen is attached again.
     */
    private var subscriptions: CompositeDisposable = CompositeDisposable()
    /**
     * Holds the full server list, canceled shifts included, from the latest successful
     * getJobOrderShifts. That method replaces the list instead of merging into it.
     */
    var unFilteredList: ArrayList<TimeSheetRequest> = arrayListOf()
    /**
     * Stays null until getJobOrderChoiceList succeeds. It is also set to null when a successful
     * response has no body.
     */
    var billingInfo: TimeSheetBillingInfo? = null

    /**
     * Clearing runs after super.detachScreen(), so any request still in flight is disposed and its
     * callbacks never run.
     */
    override fun detachScreen() {
        super.detachScreen()
        subscriptions.clear()
    }

    /**
     * The loading indicator is hidden on success, on HTTP failure and on network error. Only an
     * HTTP failure shows a message, while a network error just prints the stack trace.
     */
    fun getJobOrderChoiceList(showVerified: Boolean) {
        screen?.showLoading()

        val disposable = Server.getInstance().getTimeSheetChoices(UserAuth.getAuthToken(context), TimesheetChoicesRequest(showVerified))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.isSuccessful) {
                        // Stored before the screen is updated, so a time-period list built after
                        // this response uses the new billing rules.
                        billingInfo = result.body()?.billingInfo
                        result.body()?.orderInfo?.let { screen?.loadChoiceList(it) }
                    } else {
                        screen?.showMessage(result.message())
                    }
                    screen?.hideLoading()
                }, { error ->
                    screen?.hideLoading()
                    (error as java.lang.Throwable).printStackTrace()
                })

        disposable?.let { subscriptions.add(it) }
    }

    /**
     * The request takes its arguments in the constructor's own order, with the end date first and
     * the start date last.
     */
    fun getJobOrderShifts(startDate: String?, endDate: String?, jobId: Int?, jobInstance: Int?, showCancelled: Boolean) {
        screen?.showLoading()
        val disposable = Server.getInstance().getTimeSheetShifts(UserAuth.getAuthToken(context), TimeSheetShiftsRequest(endDate, jobId, jobInstance, startDate))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.isSuccessful) {
                        result.body()?.let {
                            it.requestList?.let {
                                unFilteredList = it
                                // The check matches "Canceled" exactly and is case-sensitive, so
                                // any other spelling of the status stays in the list. For example,
                                // statuses Committed, Canceled and Completed leave two shifts.
                                val filteredList = ArrayList(it.filter { request -> request.status!= "Canceled"})
                                // showCancelled only chooses which list is displayed. The
                                // verify-all button and the pie chart below always use
                                // filteredList, so canceled shifts never count toward them.
                                if(showCancelled)
                                    screen?.loadShiftList(unFilteredList)
                                else
                                    screen?.loadShiftList(filteredList)

                                screen?.showVerifiedAllButton(showVerifiedAllButton(filteredList))
                                val pieChartData = createPieChartData(filteredList)
                                screen?.loadPieChartData(pieChartData.first, pieChartData.second)
                            }
                        }
                    } else {
                        screen?.showMessage(result.message())
                    }
                    screen?.hideLoading()
                }, { error ->
                    screen?.hideLoading()
                    (error as java.lang.Throwable).printStackTrace()
                })
        disposable?.let { subscriptions.add(it) }
    }

    /**
     * The whole list is passed in, but createVerifyRequest keeps only the items whose verified
     * flag is false. This is the only call that shows the general network error text when the
     * request fails.
     */
    fun verify(itemList: ArrayList<TimeSheetRequest>) {
        screen?.showLoading()
        subscriptions.add(
                Server.getInstance().verifyShifts(UserAuth.getAuthToken(context), createVerifyRequest(itemList))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result ->
                            if (result.isSuccessful) {
                                screen?.successfulVerify()
                            } else {
                                screen?.showMessage(result.message())
                            }
                            screen?.hideLoading()
                        }, { error ->
                            screen?.hideLoading()
                            (error as java.lang.Throwable).printStackTrace()
                            screen?.showMessage(LanguageManager.getInstance().getString("general_network_error_message"))
                        }))

    }

    /**
     * Only the requestId is sent. The loading indicator is hidden when the call ends but is never
     * shown here, and success goes to the same successfulVerify callback that verify uses.
     */
    fun unVerify(timeSheetRequest: TimeSheetRequest) {
        val request = UnVerifyShiftRequest()
        request.requestId = timeSheetRequest.requestId
        val disposable = Server.getInstance().unVerifyShifts(UserAuth.getAuthToken(context), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.isSuccessful) {
                        screen?.successfulVerify()
                    } else {
                        screen?.showMessage(result.message())
                    }
                    screen?.hideLoading()
                }, { error ->
                    screen?.hideLoading()
                    (error as java.lang.Throwable).printStackTrace()
                })
        subscriptions.add(disposable)
    }

    /**
     * Shifts whose verified flag is null count toward neither slice. For example, flags true,
     * false, null and false give the pair (1.0, 2.0).
     */
    private fun createPieChartData(shiftList: ArrayList<TimeSheetRequest>): Pair<Float, Float> {
        val verifiedCount = shiftList.filter { it.verified == true }.count().toFloat()
        val notVerifiedCount = shiftList.filter { it.verified == false }.count().toFloat()
        return Pair(verifiedCount, notVerifiedCount)
    }

    /**
     * baseDate is today at 00:00 in the device zone. fromDate is today at 23:59 and toDate is 59
     * days before baseDate. They are passed as end and start respectively, so the window covers 60
     * calendar days.
     */
    fun createTimePeriodList() {
        val simpleDateTimeFormat = DateTimeFormat.forPattern("MMMM dd, yyyy hh:mm aa")
        val baseDate: DateTime = DateTime.parse(getCurrentDateString() + " 12:00 AM", simpleDateTimeFormat)
        val fromDate = baseDate.plusHours(23).plusMinutes(59)
        val toDate: DateTime = baseDate.minusDays(59)
        screen?.loadTimePeriodList(createTimePeriodList(toDate, fromDate))
    }

    /**
     * billingFrequency is a period length in days, and a monthly period is always 30 days.
     * weekStartDay uses Calendar.DAY_OF_WEEK numbering, from 1 for Sunday to 7 for Saturday. A
     * null frequency or weekday matches no branch and keeps its default.
     */
    private fun createTimePeriodList(startDate: DateTime, endDate: DateTime): ArrayList<TimeSheetOrderInfo> {
        val timePeriodList = arrayListOf<TimeSheetOrderInfo>()
        var billingFrequency = 1
        var weekStartDay = 1
        val dateFormatter = DateTimeFormat.forPattern("yyyyMMdd")
        val formatter = DateTimeFormat.forPattern("MM/dd/yy hh:mm aa")
        billingInfo?.let {
            when(it.billingFrequency){
                TimeSheetBillingInfo.BillingFrequency.DAILY -> billingFrequency = 1
                TimeSheetBillingInfo.BillingFrequency.WEEKLY -> billingFrequency = 7
                TimeSheetBillingInfo.BillingFrequency.BIWEEKLY -> billingFrequency = 14
                TimeSheetBillingInfo.BillingFrequency.MONTHLY -> billingFrequency = 30
            }
            when(it.startOfWeek_2){
                TimeSheetBillingInfo.WeekDay.SUNDAY -> weekStartDay = 1
                TimeSheetBillingInfo.WeekDay.MONDAY -> weekStartDay = 2
                TimeSheetBillingInfo.WeekDay.TUESDAY -> weekStartDay = 3
                TimeSheetBillingInfo.WeekDay.WEDNESDAY -> weekStartDay = 4
                TimeSheetBillingInfo.WeekDay.THURSDAY -> weekStartDay = 5
                TimeSheetBillingInfo.WeekDay.FRIDAY -> weekStartDay = 6
                TimeSheetBillingInfo.WeekDay.SATURDAY -> weekStartDay = 7
            }
        }
        // Move forward to the first day that matches the billing week start
        val calendar:Calendar = Calendar.getInstance()
        calendar.time = startDate.toDate()
        // Moves forward 0 to 6 days to the first configured weekday on or after the start. Daily
        // periods are aligned this way too, so they begin on that weekday.
        while(calendar.get(Calendar.DAY_OF_WEEK) != weekStartDay){
            calendar.add(Calendar.DAY_OF_MONTH,1)
        }
        var startPeriod = DateTime(calendar.time)
        // A period is added whenever its start is not after the window end. For weekly billing the
        // aligned start falls 53 to 59 days back, which yields 8 or 9 periods.
        while (!startPeriod.isAfter(endDate)){
            // The period ends one minute before the next one starts. For example, a weekly period
            // starting Monday 00:00 ends the following Sunday at 23:59.
            val endPeriod = startPeriod.plusDays(billingFrequency).minusMinutes(1)
            val timePeriod = TimeSheetOrderInfo()
            // The start moves back 61 minutes to the previous day, which is printed with " 2300".
            // The end moves back 59 minutes to 23:00 on the last day, which is printed with "
            // 2259". A Monday-to-Sunday period therefore runs from Sunday 2300 to the next Sunday
            // 2259.
            val fixedStartPeriod = startPeriod.minusHours(1).minusMinutes(1)
            val fixedEndPeriod = endPeriod.minusHours(1).plusMinutes(1)
            timePeriod.startDate = createDateTimeString(dateFormatter.print(fixedStartPeriod)+" 2300")
            timePeriod.endDate = createDateTimeString(dateFormatter.print(fixedEndPeriod)+" 2259")
            // The label shows the unshifted bounds on two lines, unlike the shifted startDate and
            // endDate strings.
            timePeriod.timePeriod = formatter.print(startPeriod)+" - \n"+formatter.print(endPeriod)
            startPeriod = startPeriod.plusDays(billingFrequency)
            timePeriodList.add(timePeriod)
        }
        // The periods are built oldest first, so reversing puts the newest period at the top.
        timePeriodList.reverse()
        return timePeriodList
    }

    /**
     * Prints the value to standard output and returns it unchanged.
     */
    fun createDateTimeString(dateTime: String?):String?{
        println(dateTime)
        return dateTime
    }

    /**
     * The month name follows the device locale. createTimePeriodList parses it back with a Joda
     * pattern that also uses the default locale.
     */
    private fun getCurrentDateString(): String {
        val instance = Calendar.getInstance().time
        val dateFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
        return dateFormat.format(instance)
    }

    /**
     * True when at least one shift has verified set to false. A null flag does not count.
     */
    private fun showVerifiedAllButton(list: ArrayList<TimeSheetRequest>): Boolean {
        return list.filter { it.verified == false }.isNotEmpty()
    }

    companion object {
        /**
         * Uses the given locale, by default the device's, and the device zone with no conversion.
         * Null gives "-", and unparseable input throws ParseException.
         */
        fun timeFormatTo12Hours(time: String?, locale: Locale = Locale.getDefault()): String {
            time ?: return "-"
            val dateFormatter24 = SimpleDateFormat("HH:mm", locale)
            val dateFormatter = SimpleDateFormat("hh:mm a", locale)
            // The date part defaults to the epoch day in the device zone. For example, "14:05"
            // becomes "02:05 PM" in an English locale.
            val date = dateFormatter24.parse(time)
            return dateFormatter.format(date)
        }


        /**
         * Reads the HH:mm text as UTC on today's UTC date and prints it in the device zone. Using
         * today's date means the current daylight-saving offset applies. For example, "10:00"
         * becomes "12:00 PM" in a UTC+2 zone.
         */
        fun timeFormatTo12HoursLocale(time: String?): String {
            time?.let {
                val dateFormatter24 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                val dateFormatter = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                dateFormatter24.timeZone = TimeZone.getTimeZone("UTC")
                dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
                val date = dateFormatter24.parse(currentDateIn(TimeZone.getTimeZone("UTC")) + " " + it)
                dateFormatter.timeZone = TimeZone.getDefault()
                return dateFormatter.format(date)
            }
            return "-"
        }

        /**
         * Only text containing AM or PM is converted. It is read as a device-zone time on today's
         * device date and printed as HH:mm in UTC. Any other text is returned unchanged, with no
         * zone shift. For example, "02:05 PM" becomes "12:05" in a UTC+2 zone.
         */
        fun timeFormatTo24HoursUTC(time: String?): String {
            var result = time ?: return "-"
            if (is12HOurs(time)) {
                val dateFormatter24 = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                val dateFormatter = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH)
                dateFormatter24.timeZone = TimeZone.getDefault()
                dateFormatter.timeZone = TimeZone.getDefault()
                val date = dateFormatter.parse(currentDateIn(TimeZone.getDefault()) + " " + time)
                dateFormatter24.timeZone = TimeZone.getTimeZone("UTC")
                result = dateFormatter24.format(date)
            }
            return result
        }

        @Throws(ParseException::class)
        fun timeFormatTo24Hours(time: String?): String {
            val result = time ?: return "-"
            if (is12HOurs(time)) {
                val dateFormatter = SimpleDateFormat("hh:mm a", Locale.getDefault())
                val dateFormatter24 = SimpleDateFormat("HH:mm", Locale.getDefault())
                val date = dateFormatter.parse(time)
                return dateFormatter24.format(date)
            }
            return result
        }

        /**
         * Near midnight the UTC date and the device date can differ, so each caller passes the
         * zone it parses in.
         */
        private fun currentDateIn(zone: TimeZone): String {
            val dayFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            dayFormatter.timeZone = zone
            return dayFormatter.format(Calendar.getInstance().time)
        }

        /**
         * The parser runs in the device zone. Adding the minutes through Calendar lets the day and
         * month roll over before the value is printed in UTC. For example, with a UTC-5 zone,
         * "11:30 PM" plus 60 minutes becomes 05:30 UTC on the following day.
         */
        private fun localToUtcDateTime(date: String?, time: String?, addMinutes: Int): String {
            val pattern = if (is12HOurs(time)) "yyyy-MM-dd hh:mm a" else "yyyy-MM-dd HH:mm"
            val parser = SimpleDateFormat(pattern, Locale.ENGLISH)
            val printer = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
            printer.timeZone = TimeZone.getTimeZone("UTC")
            val calendar = Calendar.getInstance()
            calendar.time = parser.parse(date + " " + time)
            calendar.add(Calendar.MINUTE, addMinutes)
            return printer.format(calendar.time)
        }

        /**
         * This is a literal uppercase check, so "am" or other markers count as 24-hour text.
         */
        private fun is12HOurs(time: String?): Boolean {
            time ?: return false
            return time.contains("AM") || time.contains("PM")
        }

        /**
         * Only items whose verified flag is false get an entry, and null or true flags are
         * skipped. A status other than the three handled keeps VerifyChanges without datetimes and
         * still carries the break time and rating.
         */
        fun createVerifyRequest(itemList: ArrayList<TimeSheetRequest>): VerifyShiftsRequest {
            val verifyShiftsRequest = VerifyShiftsRequest()
            val requestList = arrayListOf<VerifyRequest>()
            itemList.forEach {
                if (it.verified != null && !it.verified!!) {
                    val verifyRequest = VerifyRequest()
                    val changes = VerifyChanges()
                    when (it.status) {
                        "Committed" -> {
                            // The request date and time, in 12-hour or 24-hour form, are read
                            // together in the device zone and shifted to UTC.
                            changes.checkinDatetime = localToUtcDateTime(it.requestDate, it.requestTime, 0)
                            // The checkout is the scheduled start plus the duration in minutes. A
                            // null duration makes it equal to the check-in. For example, "09:00"
                            // with 480 minutes gives 17:00 local time, converted to UTC.
                            changes.checkoutDatetime = localToUtcDateTime(it.requestDate, it.requestTime, it.duration ?: 0)
                            changes.requestTotalTime = it.duration
                        }
                        "Completed" -> {
                            // A 24-hour time is first rewritten as English 12-hour text so that
                            // timeFormatTo24HoursUTC recognises it and shifts it to UTC. For
                            // example, "14:05" becomes "02:05 PM" and then "12:05" in a UTC+2
                            // zone. The date prefix is kept unchanged.
                            if (is12HOurs(it.checkinTime))
                                changes.checkinDatetime = it.checkinDate + " " + timeFormatTo24HoursUTC(it.checkinTime)
                            else
                                changes.checkinDatetime = it.checkinDate + " " + timeFormatTo24HoursUTC(timeFormatTo12Hours(it.checkinTime, Locale.ENGLISH))
                            if (is12HOurs(it.checkoutTime))
                                changes.checkoutDatetime = it.checkoutDate + " " + timeFormatTo24HoursUTC(it.checkoutTime)
                            else
                                changes.checkoutDatetime = it.checkoutDate + " " + timeFormatTo24HoursUTC(timeFormatTo12Hours(it.checkoutTime, Locale.ENGLISH))
                            // For completed shifts the total comes from the item itself and is not
                            // computed from the two times.
                            changes.requestTotalTime = it.requestTotalTime
                        }
                        "Active" -> {
                            if (is12HOurs(it.checkinTime))
                                changes.checkinDatetime = it.checkinDate + " " + timeFormatTo24HoursUTC(it.checkinTime)
                            else
                                changes.checkinDatetime = it.checkinDate + " " + timeFormatTo24HoursUTC(timeFormatTo12Hours(it.checkinTime, Locale.ENGLISH))

                            if (is12HOurs(it.checkoutTime))
                                changes.checkoutDatetime = it.checkoutDate + " " + timeFormatTo24HoursUTC(it.checkoutTime)
                            else
                                changes.checkoutDatetime = localToUtcDateTime(it.checkinDate, it.checkinTime, it.duration ?: 0)

                            // Null values count as 0. For example, a duration of 480 with a
                            // 30-minute break gives 450.
                            changes.requestTotalTime = (it.duration ?: 0) - (it.breakTotalTime ?: 0)
                        }
                    }
                    changes.breakTotalTime = it.breakTotalTime
                    changes.workerRating = it.workerRating
                    verifyRequest.requestId = it.requestId
                    verifyRequest.changes = changes
                    requestList.add(verifyRequest)
                }
            }
            verifyShiftsRequest.requestList = requestList
            return verifyShiftsRequest
        }

        /**
         * Hours are not padded. For example, 125 gives "2:05", and null gives "00:00".
         */
        fun formatMinutesToHoursAndMinutes(totalMinutes: Int?): String {
            totalMinutes ?: return "00:00"
            var minutes: String = (totalMinutes % 60).toString()
            if (minutes.length == 1)
                minutes = "0$minutes"
            if (minutes == "00")
                minutes = "0"
            return (totalMinutes / 60).toString() + ":" + minutes
        }

        fun addHoursToHours24Format(baseHours: String?, additionHours: String?): String {
            baseHours ?: return "00:00"
            additionHours ?: return "00:00"
            val fmtHHMM = SimpleDateFormat("HH:mm", Locale.getDefault())
            val forPatternHHMM = DateTimeFormat.forPattern("HH:mm")
            // Both arguments are first normalised to HH:mm text. With an English default locale,
            // "22:30" plus "02:45" prints "01:15".
            val document = timeFormatTo24Hours(timeFormatTo12Hours(baseHours))
            val additional = timeFormatTo24Hours(timeFormatTo12Hours(additionHours))
            val docTime = DateTime(fmtHHMM.parse(document))
            val additionTime = DateTime(fmtHHMM.parse(additional))
            // As with addHoursToDate24Format, the hours and minutes of additionHours are added, and
            // the result wraps at 24:00.
            return forPatternHHMM.print(docTime.plusHours(additionTime.hourOfDay).plusMinutes(additionTime.minuteOfHour))
        }

        /**
         * The hours and minutes of additionHours are added. For example, "2:30" adds 2 hours 30
         * minutes. A null argument returns the epoch placeholder string.
         */
        fun addHoursToDate24Format(baseDate: String?, additionHours: String?): String {
            baseDate ?: return "1970-01-01 00:00"
            additionHours ?: return "1970-01-01 00:00"
            val fmtDATE = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val fmtHHMM = SimpleDateFormat("HH:mm", Locale.getDefault())
            val forPatternDate = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm")
            val additional = timeFormatTo24Hours(timeFormatTo12Hours(additionHours))
            val docDate = DateTime(fmtDATE.parse(baseDate))
            val additionTime = DateTime(fmtHHMM.parse(additional))
            // The result can move onto the next day. For example, 23:00 on some day plus "2:00"
            // prints 01:00 of the following day.
            return forPatternDate.print(docDate.plusHours(additionTime.hourOfDay).plusMinutes(additionTime.minuteOfHour))
        }

        /**
         * "1:30" gives ("1", "30"). Text with no colon makes the second index throw
         * IndexOutOfBoundsException.
         */
        fun getHoursAndMinutes(time: String?): Pair<String, String> {
            time ?: return Pair("-", "")
            val hours = time.split(":")[0]
            val minutes = time.split(":")[1]
            return Pair(hours, minutes)
        }

        fun hoursAndMinutesToMinutes(hours: String?, minutes: String?): Int {
            hours ?: return 0
            minutes ?: return 0
            // toInt throws NumberFormatException on text that is not a number. For example, "2"
            // and "30" give 150.
            return hours.toInt() * 60 + minutes.toInt()
        }

        @Throws(ParseException::class)
        fun hoursToMinutes(hours: String?): Int {
            hours ?: return 0
            val hour24 = timeFormatTo24Hours(timeFormatTo12Hours(hours))
            val time = hour24.split(":")
            return time[0].toInt() * 60
        }
    }
}
