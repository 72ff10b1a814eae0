/*
 * Collects a check-in time, a check-out time and a list of breaks by hand, shows the worked time
 * between them, and hands it all back to the caller as an activity result. onCreate reads a
 * Request from the intent and builds the screen, prefilling the check-in and the breaks from it.
 * Date and time dialogs then write into checkinDate, checkoutDate or the break held in breakItem.
 * Each change recomputes the shown total: check-out minus check-in minus the summed break lengths.
 * Submit checks both times, then returns them with the breaks and the break total.
 */
package com.velvotia.serveturelibrary.provider.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.provider.adapter.ManualTimeInputBreakAdapter
import com.velvotia.serveturelibrary.provider.model.VelvotiaBreak

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.abs

import org.joda.time.LocalDateTime
import org.joda.time.Minutes
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

/**
 * ManualTimeInputActivity lets the user enter check-in, check-out and break times by hand
 * and returns them to the calling activity
 */
class ManualTimeInputActivity : AppCompatActivity(),
    ManualTimeInputBreakAdapter.OnBreakListListener {

    /**
     * Both stay null until the user picks them. checkinDate is also prefilled from the request
     * when its statusType is 1. While either is null, the total shows a placeholder and submit is
     * refused.
     */
    var checkinDate: LocalDateTime? = null
    var checkoutDate: LocalDateTime? = null

    /**
     * Assigned in initBreakList, which only runs through initLayout. Its itemList is the single
     * list of breaks that is shown, summed and returned.
     */
    lateinit var breakListAdapter: ManualTimeInputBreakAdapter
    /**
     * The break currently being edited. onBreakStartClicked and onBreakEndClicked set it just
     * before opening the picker, and the picker writes into this same object so the adapter sees
     * the change.
     */
    var breakItem: VelvotiaBreak? = null
    /**
     * Formats the request's check-in as a java.util.Date in the device locale, for example 9:05
     * AM.
     */
    val hoursDf: SimpleDateFormat =
        SimpleDateFormat("h:mm a", Locale.getDefault())
    /**
     * Break timestamps arrive as text such as month, day, year, then hours and minutes, and are
     * read as UTC instants. Wrapping the millis in LocalDateTime then turns them into the device's
     * local wall-clock time.
     */
    val formatter: DateTimeFormatter = DateTimeFormat.forPattern("MMddyyyy HHmm").withZoneUTC()

    enum class ManualDateInputType { CHECKIN, CHECKOUT, BREAK_START, BREAK_END }

    // Request passed in through the intent
    var request: Request? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
        setContentView(R.layout.provider_job_details_manual_input)

        // initLayout, and with it the adapter setup, runs only when the intent carries a "request"
        // extra. A null intent closes the screen at once.
        val intent = intent
        intent?.let {
            // Retrieve the request object from the intent
            if (it.hasExtra("request")) {
                request = it.extras?.get("request") as Request?
                initLayout()
            }
        } ?: finish() // Exit if there is no intent
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
    }

    override fun onBackPressed() {
        // overridePendingTransition is called after finish so the slide animation applies to this
        // exit.
        finish()
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
    }

    // Callback for user adding a new break item
    private fun addBreak() {
        // A new break starts with both ends null. getTotalBreakTimesInMinutes skips it until the
        // user sets both ends.
        breakListAdapter.itemList.add(VelvotiaBreak(null, null))
        breakListAdapter.notifyDataSetChanged()
    }

    // Returns the entered check-in, check-out and break data to the calling activity
    private fun submitCheckout() {
        val returnIntent = Intent()
        // The adapter's itemList is sent as is, so it must be an ArrayList of parcelable
        // VelvotiaBreak items.
        returnIntent.putParcelableArrayListExtra(
            "breaks",
            breakListAdapter.itemList
        )
        returnIntent.putExtra("check_in_date", checkinDate)
        returnIntent.putExtra("check_out_date", checkoutDate)
        // Uses the same sum as the displayed total, so the caller gets the break minutes already
        // computed.
        returnIntent.putExtra("breaks_in_minutes", getTotalBreakTimesInMinutes())
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    private fun initLayout() {
        initBreakList()

        // With only the check-in prefilled, getTotalTimeString returns the dash placeholder until
        // a check-out is picked.
        request?.let { req ->
            if (req.statusType == 1) {
                request?.let {
                    findViewById<TextView>(R.id.checkinValue).text =
                        hoursDf.format(it.checkInDateTime.toDate())
                    checkinDate = it.checkInDateTime
                }
            } else {
                Log.d("", "")
            }
            findViewById<TextView>(R.id.totaltimeValue).text = getTotalTimeString()
        }

        findViewById<TextView>(R.id.checkinValue).setOnClickListener {
            openDateAndTimePicker(
                ManualDateInputType.CHECKIN
            )
        }

        findViewById<TextView>(R.id.checkoutValue).setOnClickListener {
            openDateAndTimePicker(
                ManualDateInputType.CHECKOUT
            )
        }

        findViewById<TextView>(R.id.cancelButton)?.let {
            it.setOnClickListener {
                onBackPressed()
            }
        }

        findViewById<TextView>(R.id.submitButton)?.let {
            it.setOnClickListener {
                // Nothing is returned to the caller unless both times are set and check-in is not
                // after check-out.
                if (validateFields()) {
                    submitCheckout()
                }
            }
        }

        findViewById<TextView>(R.id.addBreakButton)?.let {
            it.setOnClickListener {
                addBreak()
            }
        }
    }

    private fun initBreakList() {
        breakListAdapter = ManualTimeInputBreakAdapter(this)
        findViewById<RecyclerView>(R.id.breaksList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.breaksList).adapter = breakListAdapter

        // Example: actions 1, 2, 1 give a finished first break, then a second break whose end
        // stays at the current time because no 2 follows. A 2 with no earlier 1 sets the end on
        // the initial empty item and adds that item.
        request?.breaks?.let { breaks ->
            var break_item = VelvotiaBreak(null, null)
            // Entries are paired in order. A 1 opens a break whose end is a placeholder set to
            // now, and a following 2 adds it to the list. A trailing 1 with no 2 is added with
            // its end still set to now.
            for (_break in breaks) {
                // 1 starts a break, 2 ends it
                when(_break.break_action) {
                    1 -> {
                        val jobTimes = formatter.parseDateTime(_break.break_datetime)
                        break_item = VelvotiaBreak(
                            LocalDateTime(jobTimes.millis),
                            LocalDateTime()
                        )
                    }
                    2 -> {
                        val jobTimes = formatter.parseDateTime(_break.break_datetime)
                        break_item.breakEnd = LocalDateTime(jobTimes.millis)
                        breakListAdapter.itemList.add(break_item)
                    }
                }
            }
            // The loop only adds a break when a 2 arrives, so a final open break would be dropped
            // without this check.
            if (breaks.lastOrNull()?.break_action == 1) {
                breakListAdapter.itemList.add(break_item)
            }
        }
    }

    private fun validateFields(): Boolean {
        if (checkinDate == null) {
            Toast.makeText(
                this, "Check-In date must be filled out",
                Toast.LENGTH_LONG
            ).show()
            return false
        }
        if (checkoutDate == null) {
            Toast.makeText(
                this, "Check-Out date must be filled out",
                Toast.LENGTH_LONG
            ).show()
            return false
        }

        // Equal times pass, because isAfter is false for the same instant. That gives a
        // zero-length shift.
        if (checkinDate?.isAfter(checkoutDate) == true) {
            Toast.makeText(
                this, "Check-Out date must be after Check-In date",
                Toast.LENGTH_LONG
            ).show()
            return false
        }
        return true
    }

    // Callback for opening the calendar and time picker for all four date and time values
    private fun openDateAndTimePicker(type: ManualDateInputType) {
        // Pickers default to the current date and time. Only the check-in picker starts from the
        // request's check-in, and only when statusType is 1.
        val c = Calendar.getInstance()
        var year = c.get(Calendar.YEAR)
        var month = c.get(Calendar.MONTH)
        var day = c.get(Calendar.DAY_OF_MONTH)
        var hour = c.get(Calendar.HOUR_OF_DAY)
        var minute = c.get(Calendar.MINUTE)

        // The whole picker flow sits inside this let, so with no request no dialog opens.
        request?.let { request ->
            if (request.statusType == 1) {
                when (type) {
                    ManualDateInputType.CHECKIN -> {
                        year = request.checkInDateTime.year
                        // Calendar and DatePickerDialog count months from 0 while Joda counts from
                        // 1. So March is 3 in Joda and 2 here, and the +1 below maps it back.
                        month = request.checkInDateTime.monthOfYear - 1
                        day = request.checkInDateTime.dayOfMonth
                        hour = request.checkInDateTime.hourOfDay
                        minute = request.checkInDateTime.minuteOfHour
                    }
                    else -> {}
                }
            }

            // The date dialog opens first. Choosing a date opens a 12-hour time dialog (false
            // selects that mode), and only after both are confirmed is the value stored.
            val datePickerDialog = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { _, pickerYear, pickerMonth, pickerDay ->
                    TimePickerDialog(this,
                        TimePickerDialog.OnTimeSetListener { _, pickerHour, pickerMinute ->
                            when (type) {
                                ManualDateInputType.CHECKIN -> {
                                    checkinDate = LocalDateTime(
                                        pickerYear,
                                        pickerMonth + 1,
                                        pickerDay,
                                        pickerHour,
                                        pickerMinute
                                    )
                                   findViewById<TextView>(R.id.checkinValue).text =
                                        checkinDate!!.toString("h:mm a")
                                    findViewById<TextView>(R.id.totaltimeValue).text =
                                        getTotalTimeString()
                                }
                                ManualDateInputType.CHECKOUT -> {
                                    checkoutDate = LocalDateTime(
                                        pickerYear,
                                        pickerMonth + 1,
                                        pickerDay,
                                        pickerHour,
                                        pickerMinute
                                    )
                                    findViewById<TextView>(R.id.checkoutValue).text =
                                        checkoutDate!!.toString("h:mm a")
                                    findViewById<TextView>(R.id.totaltimeValue).text =
                                        getTotalTimeString()
                                }
                                ManualDateInputType.BREAK_START -> {
                                    val breakStartDateTime = LocalDateTime(
                                        pickerYear,
                                        pickerMonth + 1,
                                        pickerDay,
                                        pickerHour,
                                        pickerMinute
                                    )
                                    // Only the break passed to the last click callback is changed.
                                    // No ordering check is made against its end here.
                                    breakItem?.let {
                                        it.breakStart = breakStartDateTime
                                    }
                                    breakListAdapter.notifyDataSetChanged()
                                    findViewById<TextView>(R.id.totaltimeValue).text =
                                        getTotalTimeString()
                                }
                                ManualDateInputType.BREAK_END -> {
                                    val breakEndDate = LocalDateTime(
                                        pickerYear,
                                        pickerMonth + 1,
                                        pickerDay,
                                        pickerHour,
                                        pickerMinute
                                    )

                                    // shouldWarn is true only when the break has a start and that
                                    // start is later than the picked end. If the break has no
                                    // start yet, any end is accepted.
                                    val shouldWarn = breakItem?.let {
                                        it.breakStart?.isAfter(breakEndDate)
                                    } ?: false
                                    if (shouldWarn) {
                                        Toast.makeText(
                                            this, "Break end date must be after break start date",
                                            Toast.LENGTH_LONG
                                        ).show()
                                        // Leaves the break unchanged and skips the refresh, so the
                                        // earlier end remains.
                                        return@OnTimeSetListener
                                    }

                                    breakItem?.let { it.breakEnd = breakEndDate }
                                    breakListAdapter.notifyDataSetChanged()
                                    findViewById<TextView>(R.id.totaltimeValue).text =
                                        getTotalTimeString()
                                }
                            }
                        }, hour, minute, false
                    ).show()
                },
                year,
                month,
                day
            )
            datePickerDialog.show()
        }
    }

    private fun fillText(mInteger: Int):String {
        // Pads to two digits: 5 becomes "05" and 12 stays "12".
        return if (mInteger > 9) "" + mInteger else "0$mInteger"
    }

    // Builds the total time string based on the times set
    private fun getTotalTimeString(): String {
        if (checkinDate == null || checkoutDate == null) {
            return "    -    "
        }

        // When check-out is earlier, this shows a toast and the total field is cleared to an empty
        // string.
        if (checkoutDate!!.isBefore(checkinDate!!)) {
            Toast.makeText(
                this, "Check-Out date must be after Check-In date",
                Toast.LENGTH_LONG
            ).show()
            return ""
        }

        // Example: check-in 9:00, check-out 17:30 and 45 break minutes give 510 - 45 = 465, shown
        // as "07:45". If the breaks exceed the shift, say by 30 minutes, the result is "-00:30".
        val minutes = Minutes.minutesBetween(checkinDate, checkoutDate).minutes -
            getTotalBreakTimesInMinutes()
        val sign = if (minutes < 0) "-" else ""
        return "$sign${fillText(abs(minutes) / 60)}:${fillText(abs(minutes) % 60)}"
    }

    // Helper function for returning the total amount of break time for the user inputs in minutes
    private fun getTotalBreakTimesInMinutes(): Int {
        var minutes = 0
        for (item in breakListAdapter.itemList) {
            if (item.breakStart != null && item.breakEnd != null) {
                // abs makes a break entered end-before-start still count as a positive length. For
                // example, 12:30 to 12:00 adds 30.
                minutes += abs(Minutes.minutesBetween(item.breakStart, item.breakEnd).minutes)
            }
        }
        return minutes
    }

    // Callback for editing a break item in the break list
    override fun onBreakStartClicked(item: VelvotiaBreak) {
        breakItem = item
        openDateAndTimePicker(ManualDateInputType.BREAK_START)
    }

    // Callback for editing a break item in the break list
    override fun onBreakEndClicked(item: VelvotiaBreak) {
        breakItem = item
        openDateAndTimePicker(ManualDateInputType.BREAK_END)
    }

    // Callback for calculating the new total time after a break is updated internally in the adapter
    override fun onBreaksUpdated() {
        // Called by the adapter after it changes a break itself, so the total stays in step with
        // the list.
        findViewById<TextView>(R.id.totaltimeValue).text = getTotalTimeString()
    }
}
