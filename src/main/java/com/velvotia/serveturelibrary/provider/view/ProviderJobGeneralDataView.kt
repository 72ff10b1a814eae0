/*
 * Shows a job's general details, such as name, address, dates, times, pay rate, shifts, hours and
 * available positions, inside a RelativeLayout. Every constructor calls init, which inflates the
 * layout and caches its child views. It also decides whether the manual time entry button appears,
 * using the "app_settings" JSON from the marketplace initial data, and hides the date row when
 * ConfigInfo says to. The public setters then fill text, colours, visibility and listeners on the
 * cached views. setShiftless combines several of these setters for a request without shifts.
 */
package com.velvotia.serveturelibrary.provider.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.model.response.ConfigInfo
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.asVisibility

class ProviderJobGeneralDataView : RelativeLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * These fields are nullable because they are assigned in init. Each setter uses ?., so an ID
     * missing from the layout makes that setter do nothing.
     */
    private var jobNameText: TextView? = null
    private var addressIcon: ImageView? = null
    private var addressName: TextView? = null
    private var address: TextView? = null
    private var dateRangeIcon: ImageView? = null
    private var dateRangeText: TextView? = null
    private var timeRangeIcon: ImageView? = null
    private var timeRangeText: TextView? = null
    private var timeRangeHolder: View? = null
    private var payRateText: TextView? = null
    private var payRateHolder: View? = null
    private var payRateIcon: ImageView? = null
    private var shiftsText: TextView? = null
    private var hoursText: TextView? = null
    private var contactButton: Button? = null
    private var hoursContainer: RelativeLayout? = null
    private var manualButton: Button? = null
    private var availablePositions: TextView? = null

    private fun init() {
        val inflater = LayoutInflater.from(context)
        // The layout is inflated without a parent, so the root element's layout attributes from
        // the XML are not applied. addView at the end gives it RelativeLayout's default parameters
        // instead.
        val view = inflater.inflate(R.layout.provider_job_general_data, null)

        jobNameText = view.findViewById(R.id.tv_job_name)
        availablePositions = view.findViewById(R.id.tv_job_available_positions)
        addressIcon = view.findViewById(R.id.provider_job_address_icon)
        addressName = view.findViewById(R.id.provider_job_address_name)
        address = view.findViewById(R.id.provider_job_address_address)
        dateRangeIcon = view.findViewById(R.id.iv_date_range)
        dateRangeText = view.findViewById(R.id.tv_date_range)
        timeRangeIcon = view.findViewById(R.id.iv_time_range)
        timeRangeText = view.findViewById(R.id.tv_time_range)
        timeRangeHolder = view.findViewById(R.id.rl_time_range_holder)
        payRateIcon = view.findViewById(R.id.iv_pay_rate)
        payRateText = view.findViewById(R.id.tv_pay_rate)
        payRateHolder = view.findViewById(R.id.rl_pay_rate_container)
        shiftsText = view.findViewById(R.id.tv_shifts)
        hoursContainer = view.findViewById(R.id.rl_hours_holder)
        hoursText = view.findViewById(R.id.tv_hours)
        manualButton = view.findViewById(R.id.btn_menu_time_entry)

        // The selected marketplace's initial data stored in Config is used when present; otherwise
        // the default response is used.
        val dataManager =
            Config.getInstance().selectedMarketplaceInitialDataResponse
                ?: Config.getInstance().defaultInitialDataResponse
        try {
            val data = dataManager.getGeneralName("app_settings")
            val value = data?.data_content
            // Gson returns null for a null or empty json string
            val settings: HashMap<*, *>? = Gson().fromJson(value, HashMap<String, Any>()::class.java)
            // With no override key, the button is shown only when there is no settings string. For
            // example, null shows it and "{}" hides it.
            var showManual = value.isNullOrEmpty()

            // When present, the "manual_entry_time_enabled" value replaces the default above. For
            // example, {"manual_entry_time_enabled":false} hides the button.
            var test = settings?.get("manual_entry_time_enabled")

            test?.let {
                // If the value is not a Boolean, this cast throws. The catch below then skips the
                // visibility change, so the button keeps its layout visibility.
                showManual = it as Boolean
            }

            manualButton?.visibility = showManual.asVisibility()

        } catch (ex: Exception) {
            // The exception is logged rather than rethrown, so the contact button and date row
            // setup below still runs.
            FirebaseCrashlytics.getInstance().log(ex.localizedMessage)
        }

        // The contact button is looked up after the settings block, so its lookup and label do not
        // depend on the settings parsing succeeding.
        contactButton = view.findViewById(R.id.provider_job_address_contact)
        contactButton?.text =
            LanguageManager.getInstance().getString(R.string.contact_button)

        val dateHolder = view.findViewById<RelativeLayout>(R.id.rl_date_range_holder)
        // The date row is hidden whenever ConfigInfo.shouldShowDate() returns false, whatever date
        // text is set later.
        dateHolder?.visibility = if (!ConfigInfo.shouldShowDate()) View.GONE else View.VISIBLE

        addView(view)
    }

    /**
     * This sets the same visibility as setContactButtonVisibility, so whichever of the two is
     * called last takes effect.
     */
    fun showContactButton(show: Boolean) {
        contactButton?.visibility =
            if (show) View.VISIBLE else View.GONE
    }

    fun showAddress(show: Boolean) {
        address?.visibility =
            if (show) View.VISIBLE else View.GONE
    }

    fun setAddressName(name: String?) {
        addressName?.text = name
    }

    fun setAddress(address: String?) {
        this.address?.text = address
    }

    fun setJobNameText(text: String?) {
        jobNameText?.text = text
    }

    /**
     * One colour tints the job name text and the address, date, time and pay rate icons.
     */
    fun setMainColor(color: Int) {
        jobNameText?.setTextColor(color)
        addressIcon?.setColorFilter(color)
        dateRangeIcon?.setColorFilter(color)
        timeRangeIcon?.setColorFilter(color)
        payRateIcon?.setColorFilter(color)
    }

    fun setDateRangeText(text: String?) {
        dateRangeText?.text = text
    }

    fun setTimeRangeText(text: String?) {
        timeRangeText?.text = text
    }

    fun setShiftsText(text: String?) {
        shiftsText?.text = text
    }

    fun setHoursText(text: String?) {
        hoursText?.text = text
    }

    fun setHoursVisibility(visible: Boolean) {
        hoursContainer?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setPayRateText(text: String) {
        payRateText?.text = text
    }

    fun setPayRateVisibility(visible: Boolean) {
        payRateHolder?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTimeRangeVisibility(visible: Boolean) {
        // The icon is hidden separately from its holder, so showing the holder again also brings
        // the icon back.
        timeRangeHolder?.visibility = if (visible) View.VISIBLE else View.GONE
        timeRangeIcon?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setContactButtonClickListener(onClickListener: OnClickListener) {
        contactButton?.setOnClickListener(onClickListener)
    }

    /**
     * This takes a raw View visibility constant, such as View.INVISIBLE, which the Boolean setters
     * cannot produce.
     */
    fun setContactButtonVisibility(visibility: Int) {
        contactButton?.visibility = visibility
    }

    fun setManualTimeVisibility(visibility: Int) {
        manualButton?.visibility = visibility
    }

    fun setOnManualTimeEntryClicked(onClickListener: OnClickListener) {
        manualButton?.setOnClickListener(onClickListener)
    }

    fun setIconOnLongClickListener(onLongClickListener: OnLongClickListener) {
        addressIcon?.setOnLongClickListener(onLongClickListener)
    }

    fun setAvailablePositionsVisibility(visibility: Int) {
        availablePositions?.visibility = visibility
    }

    fun setAvailablePositionsText(text: String?) {
        availablePositions?.text = text
    }

    /**
     * Clears the shifts text, hides the time range and hours rows, and shows the request's date
     * string in the date range. The date row itself still follows the rule set in init.
     */
    fun setShiftless(request: Request) {
        setShiftsText("")
        setTimeRangeVisibility(false)
        setHoursVisibility(false)
        setDateRangeText(request.requestDateString)
    }
}
