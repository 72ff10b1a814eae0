/*
 * Shows one timesheet entry, received as an intent extra, and lets the requester adjust check-in,
 * check-out, break and rating before handing the entry to MainVerifyDetailsPresenter for
 * verification. onCreate stores the entry in timeSheetRequest and setUpView fills the cells by
 * status, then rewrites the stored times into the presenter's 12-hour form. The date and time
 * pickers and the break picker write straight back into that same object. Each edit ends in
 * updateTimeWorkedAgain, which rebuilds the worked total from both dates, both times and the
 * break. The presenter drives the loading dialog, toasts and the return after a verify through the
 * MainVerifyDetailsScreen callbacks.
 */
package com.velvotia.kellynow.requester.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.velvotia.kellynow.R
import com.velvotia.kellynow.accessories.BaseActivity
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.model.TimeSheetRequest
import com.velvotia.serveturelibrary.requester.activity.WorkerProfileActivity
import com.velvotia.serveturelibrary.requester.presenter.MainVerifyDetailsPresenter
import com.velvotia.serveturelibrary.requester.presenter.MainVerifyPresenter
import com.velvotia.serveturelibrary.requester.screen.MainVerifyDetailsScreen
import com.velvotia.serveturelibrary.util.ViewUtil
import com.velvotia.serveturelibrary.util.formatDate
import com.velvotia.serveturelibrary.util.formatHoursAndMinutes
import com.velvotia.serveturelibrary.util.verifySetText

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.format.DateTimeFormat


/**
 * Acts as its own click listener, so every cell and button tap goes through onClick, and as the
 * presenter's screen, so the presenter can show loading, post messages and report a finished
 * verify.
 */
class MainVerifyDetailsActivity : BaseActivity(), View.OnClickListener, MainVerifyDetailsScreen {
    /**
     * Loading dialog. showLoading replaces it each time, and hideLoading dismisses whichever
     * dialog was assigned last.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Created in onCreate, so it is null before then and onClick's verify call needs the safe
     * call.
     */
    private var presenter: MainVerifyDetailsPresenter? = null
    /**
     * The entry being edited and later sent to verify. Pickers and setUpView change its fields in
     * place. It stays null if the extra is missing.
     */
    private var timeSheetRequest: TimeSheetRequest? = null
    /**
     * Break as an unpadded "hours:minutes" string, such as "1:5". It is null until setUpView
     * handles an Active or Completed entry or the break picker sets it. It presets the break
     * picker and is tested by isBreakAvailable.
     */
    private var breakTime: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_details)

        presenter = MainVerifyDetailsPresenter(this, this)
        // If the "time_sheet_request" extra is missing, setUpView never runs, the cells stay
        // unfilled and no click listeners are attached.
        val intentObject = intent.getParcelableExtra<TimeSheetRequest>("time_sheet_request")

        intentObject?.let {
            timeSheetRequest = it
            setUpView(it)
        }
    }

    override fun onClick(v: View?) {
        // A null view has a null id, which matches no branch.
        when (v?.id) {
            R.id.btn_cancel -> {
                onBackPressed()
            }
            R.id.container_break -> {
                openHoursPicker()
            }
            R.id.container_check_in -> {
                openDateAndTimePicker(true)
            }
            R.id.container_check_out -> {
                openDateAndTimePicker(false)
            }
            R.id.iv_profile -> {
                startProfileActivity()
            }
            R.id.btn_verify -> {
                // The presenter's verify takes a list, so the single entry is wrapped. Rating,
                // times and break go in as they stand in the object at tap time.
                timeSheetRequest?.let {
                    presenter?.verify(arrayListOf(it))
                }
            }
        }
    }

    private fun startProfileActivity() {
        val intent = Intent(this, WorkerProfileActivity::class.java)
        // If workerUserId is null, the extra is put as null.
        intent.putExtra("worker_id", timeSheetRequest?.workerUserId)
        startActivity(intent)
    }

    override fun successfulVerify() {
        // Leaves the screen first and then shows the confirmation toast.
        onBackPressed()

        showMessage(getString(R.string.verify_verified))
    }

    /**
     * Shows a spinner TimePicker in 24-hour mode preset to the current break, or 0:00 when none is
     * set. OK hands the chosen hour and minute, as unpadded strings, to updateBreakTime.
     */
    private fun openHoursPicker() {
        val c = Calendar.getInstance()

        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.custom_time_picker_spinner_dialog, null)
        val picker = dialogLayout.findViewById<TimePicker>(R.id.break_time_picker)
        picker.setIs24HourView(true)

        // Both defaults come from the pair the presenter returns for breakTime: the first part
        // gives the hour and the second the minute.
        val defaultHour =
            if (breakTime == null) 0 else MainVerifyPresenter.getHoursAndMinutes(breakTime!!).first.toInt()
        val defaultMinute =
            if (breakTime == null) 0 else MainVerifyPresenter.getHoursAndMinutes(breakTime!!).second.toInt()

        // TimePicker.hour and minute exist from API 23. Older releases only have currentHour and
        // currentMinute.
        if (Build.VERSION.SDK_INT >= 23) {
            picker.hour = defaultHour
            picker.minute = defaultMinute
        } else {
            picker.currentHour = defaultHour
            picker.currentMinute = defaultMinute
        }

        val builder = android.app.AlertDialog.Builder(this)
        // The values are read when OK is pressed, so they reflect the spinner's final position,
        // not the preset.
        builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
            val hours = if (Build.VERSION.SDK_INT >= 23) picker.hour.toString() else picker.currentHour.toString()
            val minute = if (Build.VERSION.SDK_INT >= 23) picker.minute.toString() else picker.currentMinute.toString()

            updateBreakTime(hours, minute)

            dialog.dismiss()
        }
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }
        builder.setTitle(getString(R.string.verify_select_break_time))
        builder.setView(dialogLayout)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Starts the defaults at the current date and time. It overrides them from the entry according
     * to status and side, then opens a date picker whose confirmation opens a time picker.
     * Cancelling either leaves the entry unchanged from that step on.
     */
    private fun openDateAndTimePicker(isCheckIn: Boolean) {
        val c = Calendar.getInstance()

        // DatePickerDialog months are zero-based, so every parsed monthOfYear below has 1 taken
        // off, and the callback adds 1 back.
        var defaultYear = c.get(Calendar.YEAR)
        var defaultMonth = c.get(Calendar.MONTH)
        var defaultDay = c.get(Calendar.DAY_OF_MONTH)
        var defaultHours = c.get(Calendar.HOUR_OF_DAY)
        var defaultMinutes = c.get(Calendar.MINUTE)

        // The "hh:mm a" pattern expects a 12-hour time with an AM/PM marker. This is why scheduled
        // times go through timeFormatTo12HoursLocale first, while stored check-in and check-out
        // times are parsed as setUpView and the update methods left them.
        val formatter = DateTimeFormat.forPattern("yyyy-MM-dd")
        val form = DateTimeFormat.forPattern("hh:mm a")

        var dttm: DateTime

        if (isCheckIn) {

            // A Committed entry has not been worked yet, so check-in defaults come from the
            // scheduled requestDate and requestTime.
            if (timeSheetRequest?.status == "Committed") {

                timeSheetRequest?.requestDate?.let {
                    dttm = formatter.parseDateTime(it)

                    defaultYear = dttm.year
                    defaultMonth = dttm.monthOfYear - 1
                    defaultDay = dttm.dayOfMonth
                }

                timeSheetRequest?.requestTime?.let {
                    dttm = form.parseDateTime(MainVerifyPresenter.timeFormatTo12HoursLocale(it))

                    defaultHours = dttm.hourOfDay
                    defaultMinutes = dttm.minuteOfHour
                }
            } else {

                // For other statuses, stored check-in values are used only if they are not the "-"
                // or "" placeholders. Otherwise the current date and time stay.
                timeSheetRequest?.checkinDate?.let {
                    if (isCheckInDateUpdateAble()) {
                        dttm = formatter.parseDateTime(it)

                        defaultYear = dttm.year
                        defaultMonth = dttm.monthOfYear - 1
                        defaultDay = dttm.dayOfMonth
                    }
                }

                timeSheetRequest?.checkinTime?.let {
                    if (isCheckInTimeUpdateAble()) {
                        dttm = form.parseDateTime(it)

                        defaultHours = dttm.hourOfDay
                        defaultMinutes = dttm.minuteOfHour
                    }
                }
            }
        } else {
            if (timeSheetRequest?.status == "Committed") {
                timeSheetRequest?.requestDate?.let {
                    dttm = formatter.parseDateTime(it)

                    defaultYear = dttm.year
                    defaultMonth = dttm.monthOfYear - 1
                    defaultDay = dttm.dayOfMonth
                }

                // Committed check-out defaults to the scheduled start plus the duration. The
                // presenter turns the duration minutes into hours and minutes before adding them
                // to requestTime.
                if (timeSheetRequest?.requestTime != null && timeSheetRequest?.duration != null) {
                    dttm = form.parseDateTime(
                        MainVerifyPresenter.timeFormatTo12HoursLocale(
                            MainVerifyPresenter.addHoursToHours24Format(
                                timeSheetRequest?.requestTime,
                                MainVerifyPresenter.formatMinutesToHoursAndMinutes(timeSheetRequest?.duration)
                            )
                        )
                    )

                    defaultHours = dttm.hourOfDay
                    defaultMinutes = dttm.minuteOfHour
                }
            } else if (timeSheetRequest?.status == "Active") {
                timeSheetRequest?.checkinDate?.let {
                    dttm = formatter.parseDateTime(it)

                    defaultYear = dttm.year
                    defaultMonth = dttm.monthOfYear - 1
                    defaultDay = dttm.dayOfMonth
                }

                if (timeSheetRequest?.checkinTime != null && timeSheetRequest?.duration != null) {
                    dttm = form.parseDateTime(
                        MainVerifyPresenter.timeFormatTo12Hours(
                            MainVerifyPresenter.timeFormatTo24HoursUTC(
                                MainVerifyPresenter.timeFormatTo12HoursLocale(
                                    MainVerifyPresenter.addHoursToHours24Format(
                                        MainVerifyPresenter.timeFormatTo24Hours(timeSheetRequest?.checkinTime),
                                        MainVerifyPresenter.formatMinutesToHoursAndMinutes(timeSheetRequest?.duration)
                                    )
                                )
                            )
                        )
                    )

                    defaultHours = dttm.hourOfDay
                    defaultMinutes = dttm.minuteOfHour
                }
            } else {
                timeSheetRequest?.checkoutDate?.let {
                    if (isCheckOutDateUpdateAble()) {
                        dttm = formatter.parseDateTime(it)

                        defaultYear = dttm.year
                        defaultMonth = dttm.monthOfYear - 1
                        defaultDay = dttm.dayOfMonth
                    }
                }

                timeSheetRequest?.checkoutTime?.let {
                    if (isCheckOutTimeUpdateAble()) {
                        dttm = form.parseDateTime(it)

                        defaultHours = dttm.hourOfDay
                        defaultMinutes = dttm.minuteOfHour
                    }
                }
            }
        }

        // The time picker is built only inside the date callback, so a time is always chosen after
        // its date. It opens at the defaults computed above.
        val datePickerDialog = DatePickerDialog(
            this,
            { _, year, month, dayOfMonth ->
                if (isCheckIn) {
                    if (timeSheetRequest?.status == "Committed") {
                        // The month is zero-padded so the date keeps the yyyy-MM-dd shape the
                        // parsers here expect. For example, month index 2 is written as "03".
                        if (month + 1 < 10) {
                            timeSheetRequest?.requestDate = "$year-0${month + 1}-$dayOfMonth"
                        } else {
                            timeSheetRequest?.requestDate = "$year-${month + 1}-$dayOfMonth"
                        }

                        // Committed entries store the chosen check-in date in requestDate, while
                        // other statuses use checkinDate. Either way the start-date header is
                        // refreshed.
                        updateStartDate(timeSheetRequest?.requestDate)
                    } else {
                        if (month + 1 < 10) {
                            timeSheetRequest?.checkinDate = "$year-0${month + 1}-$dayOfMonth"
                        } else {
                            timeSheetRequest?.checkinDate = "$year-${month + 1}-$dayOfMonth"
                        }

                        updateStartDate(timeSheetRequest?.checkinDate)
                    }
                } else {
                    // A check-out date does not touch the start-date header.
                    timeSheetRequest?.checkoutDate = "$year-${month + 1}-$dayOfMonth"
                }

                val timePickerDialog = TimePickerDialog(
                    context,
                    TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                        if (isCheckIn) {
                            // Stored briefly as raw 24-hour text, for example 14 and 5 give
                            // "14:5:00". updateCheckInTime and updateCheckoutTime then replace it
                            // with the English 12-hour form.
                            timeSheetRequest?.checkinTime = "$hourOfDay:$minute:00"

                            updateCheckInTime(timeSheetRequest?.checkinTime)
                        } else {
                            timeSheetRequest?.checkoutTime = "$hourOfDay:$minute:00"

                            updateCheckoutTime(timeSheetRequest?.checkoutTime)
                        }
                    },
                    defaultHours,
                    defaultMinutes,
                    false
                )

                timePickerDialog.show()
            },
            defaultYear,
            defaultMonth,
            defaultDay
        )

        datePickerDialog.show()
    }

    /**
     * Labels every cell, sets the default rating and fills the time cells by status. It also
     * rewrites the entry's stored times into 12-hour form, which later pickers and recalculation
     * expect. Listeners are attached only at the end.
     */
    private fun setUpView(timeSheetRequest: TimeSheetRequest) {
        // Each container is one cell layout with its own tv_cell_title, tv_cell_value and
        // iv_cell_image. Read-only cells hide their image, and editable ones show a tinted icon.
        findViewById<View>(R.id.container_shift_id).findViewById<TextView>(R.id.tv_cell_title).text =
            getString(R.string.verify_shift_id)
        findViewById<View>(R.id.container_shift_id).findViewById<TextView>(R.id.tv_cell_value).text =
            timeSheetRequest.requestId.toString()
        findViewById<View>(R.id.container_shift_id).findViewById<ImageView>(R.id.iv_cell_image).visibility = View.GONE

        findViewById<View>(R.id.container_skills).findViewById<TextView>(R.id.tv_cell_title).text =
            getString(R.string.verify_skill)
        findViewById<View>(R.id.container_skills).findViewById<TextView>(R.id.tv_cell_value).text =
            timeSheetRequest.keyAttribute
        findViewById<View>(R.id.container_skills).findViewById<ImageView>(R.id.iv_cell_image).visibility = View.GONE

        findViewById<View>(R.id.container_status).findViewById<TextView>(R.id.tv_cell_title).text =
            getString(R.string.verify_status)
        findViewById<View>(R.id.container_status).findViewById<TextView>(R.id.tv_cell_value).text =
            timeSheetRequest.status
        findViewById<View>(R.id.container_status).findViewById<ImageView>(R.id.iv_cell_image).visibility = View.GONE

        findViewById<View>(R.id.container_check_in).findViewById<TextView>(R.id.tv_cell_title).text =
            getString(R.string.verify_check_in)
        findViewById<View>(R.id.container_check_in).findViewById<ImageView>(R.id.iv_cell_image)
            .setImageResource(R.drawable.calendar_white)
        findViewById<View>(R.id.container_check_in).findViewById<ImageView>(R.id.iv_cell_image)
            .setColorFilter(ContextCompat.getColor(this, R.color.primary))

        findViewById<View>(R.id.container_check_out).findViewById<TextView>(R.id.tv_cell_title).text =
            getString(R.string.verify_check_out)
        findViewById<View>(R.id.container_check_out).findViewById<ImageView>(R.id.iv_cell_image)
            .setImageResource(R.drawable.calendar_white)
        findViewById<View>(R.id.container_check_out).findViewById<ImageView>(R.id.iv_cell_image)
            .setColorFilter(ContextCompat.getColor(this, R.color.primary))

        findViewById<View>(R.id.container_break).findViewById<TextView>(R.id.tv_cell_title).text =
            getString(R.string.verify_break)
        findViewById<View>(R.id.container_break).findViewById<ImageView>(R.id.iv_cell_image)
            .setImageResource(R.drawable.img_available)
        findViewById<View>(R.id.container_break).findViewById<ImageView>(R.id.iv_cell_image)
            .setColorFilter(ContextCompat.getColor(this, R.color.primary))

        findViewById<View>(R.id.container_time_worked).findViewById<TextView>(R.id.tv_cell_title).text =
            getString(R.string.verify_time_worked)
        findViewById<View>(R.id.container_time_worked).findViewById<ImageView>(R.id.iv_cell_image)
            .setImageResource(R.drawable.img_available)
        findViewById<View>(R.id.container_time_worked).findViewById<ImageView>(R.id.iv_cell_image)
            .setColorFilter(ContextCompat.getColor(this, R.color.primary))

        findViewById<TextView>(R.id.tv_title).text = timeSheetRequest.workerName

        findViewById<TextView>(R.id.tv_schedule).formatHoursAndMinutes(
            timeSheetRequest.duration
        )

        // The bar starts at 5 on screen and in the entry, so an untouched bar still sends 5. The
        // listener truncates, for example 4.5 becomes 4.
        findViewById<RatingBar>(R.id.rating_verify).isEnabled = true
        findViewById<RatingBar>(R.id.rating_verify).rating = 5f
        // The parameter shadows the field, but onCreate assigns the field before calling here, so
        // both names point to the same object.
        this@MainVerifyDetailsActivity.timeSheetRequest?.workerRating = 5
        findViewById<RatingBar>(R.id.rating_verify).onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { _, rating, _ -> this.timeSheetRequest?.workerRating = rating.toInt() }

        // Only "Active", "Completed" and "Committed" fill the time cells. Any other status leaves
        // them and breakTime unset.
        when (timeSheetRequest.status) {
            "Active" -> {
                findViewById<View>(R.id.container_check_in).findViewById<TextView>(R.id.tv_cell_value).verifySetText(
                    MainVerifyPresenter.timeFormatTo12HoursLocale(
                        timeSheetRequest.checkinTime
                    )
                )
                findViewById<View>(R.id.container_check_out).findViewById<TextView>(R.id.tv_cell_value).verifySetText(
                    MainVerifyPresenter.timeFormatTo12HoursLocale(
                        MainVerifyPresenter.addHoursToHours24Format(
                            timeSheetRequest.checkinTime,
                            MainVerifyPresenter.formatMinutesToHoursAndMinutes(timeSheetRequest.duration)
                        )
                    )
                )

                // A break total of 0 or -1 counts as no break. Otherwise time worked is duration
                // minus break, for example 480 minus 30 shows 450 minutes.
                if (timeSheetRequest.breakTotalTime == 0 || timeSheetRequest.breakTotalTime == -1) {
                    findViewById<View>(R.id.container_break).findViewById<TextView>(R.id.tv_cell_value).text =
                        "-"
                    findViewById<View>(R.id.container_time_worked).findViewById<TextView>(R.id.tv_cell_value)
                        .formatHoursAndMinutes(timeSheetRequest.duration)
                } else {
                    findViewById<View>(R.id.container_break).findViewById<TextView>(R.id.tv_cell_value)
                        .formatHoursAndMinutes(timeSheetRequest.breakTotalTime)
                    findViewById<View>(R.id.container_time_worked).findViewById<TextView>(R.id.tv_cell_value)
                        .formatHoursAndMinutes(timeSheetRequest.duration!! - timeSheetRequest.breakTotalTime!!)
                }

                // Check-out must be derived before check-in is rewritten on the next statement.
                // Because the parameter is the same object, the reverse order would add the
                // duration to the already converted check-in.
                this.timeSheetRequest?.checkoutTime =
                    MainVerifyPresenter.timeFormatTo12HoursLocale(
                        MainVerifyPresenter.addHoursToHours24Format(
                            timeSheetRequest.checkinTime,
                            MainVerifyPresenter.formatMinutesToHoursAndMinutes(timeSheetRequest.duration)
                        )
                    )
                this.timeSheetRequest?.checkinTime =
                    MainVerifyPresenter.timeFormatTo12HoursLocale(timeSheetRequest.checkinTime)

                // breakTime is set even for a total of 0 or -1. isBreakAvailable keeps those cases
                // out of the recalculation.
                breakTime = MainVerifyPresenter.formatMinutesToHoursAndMinutes(timeSheetRequest.breakTotalTime)

                updateStartDate(timeSheetRequest.checkinDate)
            }
            "Completed" -> {
                findViewById<View>(R.id.container_check_in).findViewById<TextView>(R.id.tv_cell_value).verifySetText(
                    MainVerifyPresenter.timeFormatTo12HoursLocale(
                        timeSheetRequest.checkinTime
                    )
                )
                findViewById<View>(R.id.container_check_out).findViewById<TextView>(R.id.tv_cell_value).verifySetText(
                    MainVerifyPresenter.timeFormatTo12HoursLocale(
                        timeSheetRequest.checkoutTime
                    )
                )

                if (timeSheetRequest.breakTotalTime == 0 || timeSheetRequest.breakTotalTime == -1) {
                    findViewById<View>(R.id.container_break).findViewById<TextView>(R.id.tv_cell_value).text =
                        "-"
                } else {
                    findViewById<View>(R.id.container_break).findViewById<TextView>(R.id.tv_cell_value)
                        .formatHoursAndMinutes(timeSheetRequest.breakTotalTime)
                }

                // A Completed entry shows requestTotalTime from the entry rather than a computed
                // value.
                findViewById<View>(R.id.container_time_worked).findViewById<TextView>(R.id.tv_cell_value)
                    .formatHoursAndMinutes(timeSheetRequest.requestTotalTime)

                this.timeSheetRequest?.checkinTime =
                    MainVerifyPresenter.timeFormatTo12HoursLocale(timeSheetRequest.checkinTime)
                this.timeSheetRequest?.checkoutTime =
                    MainVerifyPresenter.timeFormatTo12HoursLocale(timeSheetRequest.checkoutTime)

                breakTime = MainVerifyPresenter.formatMinutesToHoursAndMinutes(timeSheetRequest.breakTotalTime)

                updateStartDate(timeSheetRequest.checkinDate)
            }
            "Committed" -> {
                // Nothing has been recorded yet, so the scheduled start and start plus duration
                // fill both cells, with no break and the full duration as time worked.
                findViewById<View>(R.id.container_check_in).findViewById<TextView>(R.id.tv_cell_value).verifySetText(
                    MainVerifyPresenter.timeFormatTo12HoursLocale(
                        timeSheetRequest.requestTime
                    )
                )
                findViewById<View>(R.id.container_check_out).findViewById<TextView>(R.id.tv_cell_value).verifySetText(
                    MainVerifyPresenter.timeFormatTo12HoursLocale(
                        MainVerifyPresenter.addHoursToHours24Format(
                            timeSheetRequest.requestTime,
                            MainVerifyPresenter.formatMinutesToHoursAndMinutes(timeSheetRequest.duration)
                        )
                    )
                )

                findViewById<View>(R.id.container_break).findViewById<TextView>(R.id.tv_cell_value).text =
                    "-"
                findViewById<View>(R.id.container_time_worked).findViewById<TextView>(
                    R.id.tv_cell_value
                ).formatHoursAndMinutes(timeSheetRequest.duration)

                this.timeSheetRequest?.checkinTime =
                    MainVerifyPresenter.timeFormatTo12HoursLocale(timeSheetRequest.requestTime)
                this.timeSheetRequest?.checkoutTime =
                    MainVerifyPresenter.timeFormatTo12HoursLocale(
                        MainVerifyPresenter.addHoursToHours24Format(
                            timeSheetRequest.requestTime,
                            MainVerifyPresenter.formatMinutesToHoursAndMinutes(timeSheetRequest.duration)
                        )
                    )
                // The schedule is copied into the check-in and check-out fields, so an unedited
                // verify sends the scheduled shift and updateTimeWorkedAgain has both dates. The
                // check-out date comes from adding the duration to the start date and time, not
                // from copying requestDate.
                this.timeSheetRequest?.checkinDate = timeSheetRequest.requestDate
                this.timeSheetRequest?.checkoutDate = MainVerifyPresenter.addHoursToDate24Format(
                    timeSheetRequest.requestDate + " " + timeSheetRequest.requestTime,
                    MainVerifyPresenter.formatMinutesToHoursAndMinutes(timeSheetRequest.duration)
                )

                updateStartDate(timeSheetRequest.requestDate)
            }
        }

        // Listeners are attached only here, so nothing on the screen reacts to taps until an entry
        // has been loaded.
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_verify).setOnClickListener(this)
        findViewById<View>(R.id.container_check_in).setOnClickListener(this)
        findViewById<View>(R.id.container_check_out).setOnClickListener(this)
        findViewById<View>(R.id.container_break).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.iv_profile).setOnClickListener(this)
    }

    /**
     * Null or empty shows "-". Any other value is taken as the yyyy-MM-dd date this class writes
     * and is shown as a weekday, month, day and year.
     */
    private fun updateStartDate(date: String?) {
        if (date == null) {
            findViewById<TextView>(R.id.tv_start_date).text = "-"
        } else {
            if (date.isEmpty()){
                findViewById<TextView>(R.id.tv_start_date).text = "-"
            }else{
                findViewById<TextView>(R.id.tv_start_date).formatDate(
                    date, "EEE MMM dd, yyyy", "yyyy-MM-dd"
                )
            }
        }
    }

    private fun updateCheckoutTime(time: String?) {
        // The time is stored in English 12-hour form, the same form setUpView leaves behind, so
        // updateTimeWorkedAgain reads both the same way.
        timeSheetRequest?.checkoutTime = MainVerifyPresenter.timeFormatTo12Hours(time, Locale.ENGLISH)

        // The cell gets the presenter's default 12-hour form. Only the stored value is pinned to
        // English.
        findViewById<View>(R.id.container_check_out).findViewById<TextView>(R.id.tv_cell_value).verifySetText(
            MainVerifyPresenter.timeFormatTo12Hours(
                time
            )
        )

        updateTimeWorkedAgain()
    }

    /**
     * Mirrors updateCheckoutTime for the check-in side: it stores the English 12-hour form, shows
     * the localized one and recalculates.
     */
    private fun updateCheckInTime(time: String?) {
        timeSheetRequest?.checkinTime = MainVerifyPresenter.timeFormatTo12Hours(time, Locale.ENGLISH)

        findViewById<View>(R.id.container_check_in).findViewById<TextView>(R.id.tv_cell_value).verifySetText(
            MainVerifyPresenter.timeFormatTo12Hours(
                time
            )
        )

        updateTimeWorkedAgain()
    }

    /**
     * For example, hours "1" and minutes "30" give breakTime "1:30", breakTotalTime 90 and the
     * cell text "1 hrs : 30 mins". Choosing 0 and 0 gives "0:0", which isBreakAvailable treats as
     * no break.
     */
    private fun updateBreakTime(hours: String, minutes: String) {

        breakTime = "$hours:$minutes"

        timeSheetRequest?.breakTotalTime = hours.toInt() * 60 + minutes.toInt()

        findViewById<View>(R.id.container_break).findViewById<TextView>(R.id.tv_cell_value).text =
            "$hours hrs : $minutes mins"

        updateTimeWorkedAgain()
    }

    /**
     * Recomputes time worked as check-out minus check-in, less any break. The result goes both to
     * the cell and to requestTotalTime. It does nothing until both times and both dates are
     * set.
     */
    private fun updateTimeWorkedAgain() {
        if (isUpdateAble()) {
            // Stored times are 12-hour, so each one is converted back to 24-hour before it is
            // joined with its date for this pattern.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val date = format.parse("${timeSheetRequest?.checkinDate} ${MainVerifyPresenter.timeFormatTo24Hours(timeSheetRequest?.checkinTime)}")
            val date2 = format.parse("${timeSheetRequest?.checkoutDate} ${MainVerifyPresenter.timeFormatTo24Hours(timeSheetRequest?.checkoutTime)}")

            val d = DateTime(date)
            val d2 = DateTime(date2)

            // Time difference
            var hours = (Hours.hoursBetween(d, d2).hours % 24).toString()
            // Modulo keeps the hours and minutes of the span. For example, 09:00 to 17:30 gives 8
            // hours, and 510 minutes mod 60 gives 30.
            var minutes = (Minutes.minutesBetween(d, d2).minutes % 60).toString()

            /**
             * Calculation break and reduce from total
             */
            if (isBreakAvailable()) {
                // The span is set as a time of day and the break is subtracted with Calendar.add,
                // so minutes borrow from the hour. For example, 8:30 minus a 1:45 break goes to
                // 7:30 after the hour and then to 6:45 after the minutes.
                val c = Calendar.getInstance()

                c.set(
                    d.year, d.monthOfYear, d.dayOfMonth,
                    Hours.hoursBetween(d, d2).hours % 24,
                    Minutes.minutesBetween(d, d2).minutes % 60
                )

                // breakTime is read as hours:minutes, and only its hour and minute fields are used
                // for the subtraction.
                val breakFormat = SimpleDateFormat("HH:mm", Locale.getDefault()).parse(breakTime)
                val breatTimeProcedure = DateTime(breakFormat)

                c.add(Calendar.HOUR, -breatTimeProcedure.hourOfDay().get())
                c.add(Calendar.MINUTE, -breatTimeProcedure.minuteOfHour().get())

                hours = c.get(Calendar.HOUR_OF_DAY).toString()
                minutes = c.get(Calendar.MINUTE).toString()
            }

            findViewById<View>(R.id.container_time_worked).findViewById<TextView>(R.id.tv_cell_value).text =
                "$hours hrs : $minutes mins"

            // The displayed hours and minutes are turned back into minutes by the presenter and
            // stored, so a verify sends the recomputed total.
            timeSheetRequest?.requestTotalTime = MainVerifyPresenter.hoursAndMinutesToMinutes(hours, minutes)
        }
    }

    /**
     * Recalculation needs both times free of the "-" and "" placeholders, and both dates non-null
     * and free of those placeholders.
     */
    private fun isUpdateAble(): Boolean {
        // "-" and "" mark unset times and dates.
        if (timeSheetRequest?.checkinTime != "-" && timeSheetRequest?.checkoutTime != "-" && timeSheetRequest?.checkinTime != "" && timeSheetRequest?.checkoutTime != "") {
            if (timeSheetRequest?.checkinDate != null && timeSheetRequest?.checkoutDate != null && isCheckInDateUpdateAble() && isCheckOutDateUpdateAble()) {
                return true
            }
        }

        return false
    }

    /**
     * This and the next three checks each test one field against the "-" and "" placeholders. The
     * picker uses them to decide whether a stored value can seed its defaults.
     */
    private fun isCheckInTimeUpdateAble(): Boolean {
        if (timeSheetRequest?.checkinTime != "-" && timeSheetRequest?.checkinTime != "") {
            return true
        }

        return false
    }

    private fun isCheckOutTimeUpdateAble(): Boolean {
        if (timeSheetRequest?.checkoutTime != "-" && timeSheetRequest?.checkoutTime != "") {
            return true
        }

        return false
    }

    private fun isCheckInDateUpdateAble(): Boolean {
        if (timeSheetRequest?.checkinDate != "-" && timeSheetRequest?.checkinDate != "") {
            return true
        }

        return false
    }

    private fun isCheckOutDateUpdateAble(): Boolean {
        if (timeSheetRequest?.checkoutDate != "-" && timeSheetRequest?.checkoutDate != "") {
            return true
        }

        return false
    }

    /**
     * A break counts only when breakTime is set, not "-", "" or "0:0", and the entry's
     * breakTotalTime is not the -1 no-break marker.
     */
    private fun isBreakAvailable(): Boolean {
        if (breakTime != null && breakTime != "" && breakTime != "-" && breakTime != "0:0") {
            if (timeSheetRequest?.breakTotalTime != null && timeSheetRequest?.breakTotalTime == -1) {
                return false
            } else {
                return true
            }
        }

        return false
    }

    override fun hideLoading() {
        // The presenter may call back after the activity is gone, so the dismiss is skipped once
        // it is destroyed.
        if (isDestroyed) return
        alertDialog?.apply {
            if (this.isShowing) this.dismiss()
        }
    }

    override fun showLoading() {
        // Builds a new dialog on every call and shows it only while the activity is not finishing.
        alertDialog = ViewUtil.createLoadingDialog(this)
        if (!isFinishing) {
            alertDialog?.show()
        }
    }

    override fun startJobDetailsActivity(request: Request) = TODO("not implemented")
    /**
     * Presenter messages and the verify confirmation appear as short toasts.
     */
    override fun showMessage(message: String) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show()
    }

    override fun hideLoadingBar() = TODO("not implemented")
    override fun showLoadingBar() = TODO("not implemented")
}
