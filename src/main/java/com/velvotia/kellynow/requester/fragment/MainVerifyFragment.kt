/*
 * Shows the shifts awaiting verification, picked either by job order (tab 0) or by time period
 * (tab 1), with a pie chart of verified against unverified counts. It is the MainVerifyScreen for
 * a MainVerifyPresenter. The fragment asks the presenter for a choice list, and the presenter
 * calls back loadChoiceList or loadTimePeriodList. Those callbacks select the first entry and
 * request its shifts, which come back through loadShiftList and loadPieChartData. A pick in the
 * selector dialog, a filter toggle or a successful verify repeats that request using the shared
 * state currentTab, showCancelled and selectedTimeSheetOrderInfo.
 */
package com.velvotia.kellynow.requester.fragment

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.ferfalk.simplesearchview.SimpleSearchView
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.velvotia.kellynow.R
import com.velvotia.kellynow.requester.activity.MainActivity
import com.velvotia.kellynow.requester.activity.MainVerifyDetailsActivity
import com.velvotia.serveturelibrary.adapter.ChoiceListAdapter
import com.velvotia.serveturelibrary.adapter.MainVerifyAdapter
import com.velvotia.serveturelibrary.model.TimeSheetRequest
import com.velvotia.serveturelibrary.model.response.TimeSheetOrderInfo
import com.velvotia.serveturelibrary.requester.presenter.MainVerifyPresenter
import com.velvotia.serveturelibrary.requester.screen.MainVerifyScreen
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.ViewUtil
import kotlinx.android.synthetic.main.fragment_verify.*

class MainVerifyFragment : Fragment(), View.OnClickListener, MainVerifyScreen, ChoiceListAdapter.OnChoiceListListener
    , MainVerifyAdapter.OnVerifyListListener, ViewUtil.DialogChoiceListener {
    // 0 means the job-order tab and 1 the time-period tab; it decides which list is fetched on
    // resume, on filter changes and after a verify.
    private var currentTab: Int = 0
    // Set to true when the search button is pressed; nothing in this class sets it back.
    var searchBarOpened = false
    // Set by navigateToTimePeriod and consumed by loadChoiceList, which switches to tab 1 once and
    // then clears it.
    private var shouldNavigateToTimePeriod = false
    private var showCancelled: Boolean = false
    private var showVerifiedJobOrders: Boolean = false
    // Holds the item between unVerify opening the confirm dialog and the user answering; non-null
    // means the pending dialog is an unverify.
    private var itemToUnverify: TimeSheetRequest? = null
    // Backing list for dataSet, which is built over it once; loadPieChartData refills this same
    // list so the data set sees the new values.
    private val pieEntry = mutableListOf<PieEntry>()
    private lateinit var dataSet: PieDataSet
    // Stays null until the first loadPieChartData, so the setDrawValues call in setUpView has no
    // effect.
    private var data: PieData? = null
    private val description = Description()
    private var adapter: MainVerifyAdapter? = null
    private var choiceAdapter: ChoiceListAdapter? = null
    // The job order or time period last chosen; successfulVerify reuses it to reload the shifts.
    private var selectedTimeSheetOrderInfo: TimeSheetOrderInfo? = null
    private var presenter: MainVerifyPresenter? = null
    // The selector dialog; the choice callbacks dismiss it once an entry is picked.
    private var alert: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_verify, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter must exist before the click listeners and setUpView can trigger calls on
        // it.
        presenter = MainVerifyPresenter(this, requireActivity())
        setUpView()
        btn_search.setOnClickListener(this)
        btn_job_order.setOnClickListener(this)
        btn_time_period.setOnClickListener(this)
        tv_selection.setOnClickListener(this)
        btn_verify_all.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // After 200 ms, an "action" extra of SHIFTCOMPLETE or SHIFTSTARTED forces the time-period
        // tab, and changeTab does its own fetch. Any other case reloads the current tab's list.
        // The extra is read but not removed here, so every resume that still carries it returns to
        // tab 1.
        btn_search.postDelayed({
            val intent = requireActivity().intent
            if (intent != null) {
                if (intent.hasExtra("action")) {
                    val action = intent.getStringExtra("action")
                    if (action == "SHIFTCOMPLETE" || action == "SHIFTSTARTED") {
                        changeTab(1)
                    } else {
                        if (currentTab == 0) presenter?.getJobOrderChoiceList(showVerifiedJobOrders) else presenter?.createTimePeriodList()
                    }
                } else {
                    if (currentTab == 0) presenter?.getJobOrderChoiceList(showVerifiedJobOrders) else presenter?.createTimePeriodList()
                }
            } else {
                if (currentTab == 0) presenter?.getJobOrderChoiceList(showVerifiedJobOrders) else presenter?.createTimePeriodList()
            }
        }, 200)
    }

    private fun setUpView() {
        btn_job_order.setTextColor(ColorUtil.getPrimaryColor())
        tv_unverified.setTextColor(ColorUtil.getPrimaryColor())
        iv_calendar.setColorFilter(ColorUtil.getPrimaryColor())
        tv_selection.text = getString(R.string.verify_select_job_order)

        choiceAdapter = ChoiceListAdapter(this)
        adapter = MainVerifyAdapter(this)

        // The data set is created once. Colors follow entry order: entry 0 (unverified) gets
        // primary and entry 1 (verified) gets verify_green.
        dataSet = PieDataSet(pieEntry, getString(R.string.verify_ratio))

        val colors = listOf(
                ContextCompat.getColor(requireActivity(), R.color.primary),
                ContextCompat.getColor(requireActivity(), R.color.verify_green))
        dataSet.colors = colors

        description.text = ""

        chart.setTouchEnabled(false)
        data?.setDrawValues(false)
        chart.legend.isEnabled = false
        chart.description = description
        // A zero hole radius with the hole disabled draws a full pie rather than a ring.
        chart.holeRadius = 0f
        chart.setDrawHoleEnabled(false)
        chart.setHoleColor(Color.TRANSPARENT)
        list_shifts.adapter = adapter
        // Filtering runs on submit and on every keystroke. Clearing the query does not reset the
        // filter; hideSearchBar does that by filtering with an empty query.
        searchView.setOnQueryTextListener(object : SimpleSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                adapter?.filterList(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                adapter?.filterList(newText)
                return false
            }

            override fun onQueryTextCleared(): Boolean {
                return false
            }
        })
    }

    // Entries are added as unverified, then verified. The second label shows the total, not the
    // unverified count: verified 3 and unverified 5 give "3" and "8". toInt truncates, so 2.7
    // shows as 2.
    override fun loadPieChartData(verifiedData: Float, unVerifiedData: Float) {
        chart.visibility = View.VISIBLE
        pieEntry.clear()
        pieEntry.add(PieEntry(unVerifiedData, 0))
        pieEntry.add(PieEntry(verifiedData, 1))
        data = PieData(dataSet)
        data?.setDrawValues(false)
        chart.data = data
        chart.invalidate()
        tv_verified.text = verifiedData.toInt().toString()
        tv_unverified.text = (unVerifiedData + verifiedData).toInt().toString()
    }

    // Handles a job-order pick from the dialog. Unlike loadChoiceList, it converts the start and
    // end dates through createDateTimeString before requesting shifts.
    override fun onChoiceSelected(item: TimeSheetOrderInfo) {
        alert?.dismiss()
        tv_selection.text = item.jobName + "\n" + item.startDate + " - " + item.endDate + "\n" +
                item.displayOrder.toString() + " " + item.totalCount.toString() + " Shifts"
        presenter?.getJobOrderShifts(presenter?.createDateTimeString(item.startDate),
                presenter?.createDateTimeString(item.endDate), item.jobId, item.jobInstance, showCancelled)
        selectedTimeSheetOrderInfo = item
    }

    // A time-period pick passes its dates unchanged and no job id or instance, so shifts are
    // fetched by date range only.
    override fun onTimePeriodSelected(item: TimeSheetOrderInfo) {
        alert?.dismiss()
        tv_selection.text = item.timePeriod

        presenter?.getJobOrderShifts(item.startDate, item.endDate, null, null, showCancelled)
        selectedTimeSheetOrderInfo = item
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_search -> {
                searchView.showSearch(true)
                searchBarOpened = true
            }
            R.id.btn_job_order -> {
                changeTab(0)
            }
            R.id.btn_time_period -> {
                changeTab(1)
            }
            R.id.tv_selection -> {
                showSelectorDialog()
            }
            R.id.btn_verify_all -> {
                verifyAll()
            }
        }
    }

    // The empty state is judged on shiftList even when showCancelled makes the adapter show the
    // presenter's unFilteredList instead.
    override fun loadShiftList(shiftList: ArrayList<TimeSheetRequest>) {
        tv_empty_list?.text = LanguageManager.getInstance().getString(R.string.verify_all_success)
        checkEmptyList(shiftList)
        if (showCancelled) {
            adapter?.setList(presenter?.unFilteredList)
        } else {
            adapter?.setList(shiftList)
        }
    }

    // Only items whose verified is exactly false open the details screen; true or null do nothing.
    override fun onVerifySelected(item: TimeSheetRequest) {
        if (item.verified == false) {
            val intent = Intent(requireActivity(), MainVerifyDetailsActivity::class.java)
            intent.putExtra("time_sheet_request", item)
            startActivity(intent)
        }
    }

    // The presenter verifies a list, so the single item is wrapped in one.
    override fun verify(item: TimeSheetRequest) {
        presenter?.verify(arrayListOf(item))
    }

    override fun unVerify(item: TimeSheetRequest) {
        ViewUtil.showAlertDialog(requireActivity(), this, LanguageManager.getInstance()
                .getString(R.string.unverify_message), LanguageManager.getInstance()
                .getString(R.string.unverify_title), LanguageManager.getInstance()
                .getString(R.string.unverify_confirm), "Cancel")
        // This is stored after the dialog is shown; it is only read when the user taps a dialog
        // button.
        itemToUnverify = item
    }

    override fun onCancelClicked() {
        itemToUnverify = null
    }

    // The same dialog callback serves both "unverify" (an item is pending) and "verify all".
    override fun onOkClicked() {
        // With a pending item, unverify it and clear the field so a later verify-all dialog is not
        // mistaken for an unverify. Otherwise, verify a copy of whatever the adapter currently
        // holds.
        itemToUnverify?.let {
            presenter?.unVerify(it)
            itemToUnverify = null
        } ?: run {
            adapter?.itemList?.let { itemList ->
                presenter?.verify(ArrayList(itemList))
            }
        }
    }

    // Nothing is reloaded if no entry was ever selected. Tab 0 reloads by job id and instance with
    // null dates; tab 1 reloads by the period's dates.
    override fun successfulVerify() {
        selectedTimeSheetOrderInfo?.let { timesheetInfo ->
            if (currentTab == 0) {
                presenter?.getJobOrderShifts(null, null, timesheetInfo.jobId, timesheetInfo.jobInstance, showCancelled)
            } else {
                presenter?.getJobOrderShifts(timesheetInfo.startDate, timesheetInfo.endDate, null, null, showCancelled)
            }
        }
    }

    // An empty list shows a message and loads an empty shift list, which reveals the empty view
    // and hides search. Otherwise the first entry is auto-selected. The choice adapter is
    // refreshed in both cases.
    override fun loadChoiceList(choiceList: ArrayList<TimeSheetOrderInfo>) {
        if (choiceList.isEmpty()) {
            tv_selection.text = getString(R.string.verify_list_is_empty)
            loadShiftList(ArrayList())
        } else {
            val timeSheetInfo = choiceList.first()
            selectedTimeSheetOrderInfo = timeSheetInfo
            tv_selection.text = timeSheetInfo.jobName + "\n" + timeSheetInfo.startDate + " - " +
                    timeSheetInfo.endDate + "\n" + timeSheetInfo.displayOrder.toString() + " " +
                    timeSheetInfo.totalCount.toString() + " Shifts"
            presenter?.getJobOrderShifts(timeSheetInfo.startDate, timeSheetInfo.endDate,
                    timeSheetInfo.jobId, timeSheetInfo.jobInstance, showCancelled)
        }
        choiceAdapter?.setList(choiceList)

        // The pending switch waits until the job-order list has arrived, then fires once.
        if (shouldNavigateToTimePeriod) {
            changeTab(1)
            shouldNavigateToTimePeriod = false
        }
    }

    // Expects a non-empty list, since first() throws NoSuchElementException on an empty one. The
    // first period is auto-selected.
    override fun loadTimePeriodList(timePeriodList: ArrayList<TimeSheetOrderInfo>) {
        val period = timePeriodList.first()
        selectedTimeSheetOrderInfo = period
        tv_selection.text = period.timePeriod
        presenter?.getJobOrderShifts(period.startDate, period.endDate, null, null, showCancelled)
        choiceAdapter?.setList(timePeriodList)
    }

    override fun hideLoading() {
        // Safe calls skip the update when the view no longer exists.
        progress?.visibility = View.GONE
    }

    override fun showLoading() {
        progress?.visibility = View.VISIBLE
    }

    override fun showMessage(message: String) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
    }

    override fun showVerifiedAllButton(showVerifyAllButton: Boolean) {
        btn_verify_all?.let {
            it.visibility = if (showVerifyAllButton) View.VISIBLE else View.GONE
        }
    }

    // An empty list shows the empty message and hides the search button, and vice versa.
    private fun checkEmptyList(list: ArrayList<TimeSheetRequest>) {
        if (list.isEmpty()) {
            tv_empty_list?.visibility = View.VISIBLE
            btn_search?.visibility = View.GONE
        } else {
            tv_empty_list?.visibility = View.GONE
            btn_search?.visibility = View.VISIBLE
        }
    }

    // On tab 0 it refetches with the new value before storing it; on tab 1 it only stores it for
    // the next job-order load.
    fun setShowVerifiedJobOrders(isChecked: Boolean) {
        if (currentTab == 0) {
            presenter?.getJobOrderChoiceList(isChecked)
        }
        showVerifiedJobOrders = isChecked
    }

    // The flag is stored first, so the refetch for either tab uses the new value.
    fun setShowCancelledShifts(isChecked: Boolean) {
        showCancelled = isChecked
        if (currentTab == 0) {
            presenter?.getJobOrderChoiceList(showVerifiedJobOrders)
        } else {
            presenter?.createTimePeriodList()
        }
    }

    fun hideSearchBar() {
        adapter?.filterList("")
        searchView.closeSearch(true)
    }

    // itemToUnverify is expected to be null here, so OK takes the verify-all branch of
    // onOkClicked.
    private fun verifyAll() {
        ViewUtil.showAlertDialog(requireActivity(), this, LanguageManager.getInstance()
                .getString(R.string.verify_all_message), LanguageManager.getInstance()
                .getString(R.string.verify_all), LanguageManager.getInstance()
                .getString(R.string.verify_all_confirm), "Cancel")
    }

    // Reuses the single choiceAdapter, which holds whichever list the current tab last loaded. No
    // dialog appears if the adapter is null.
    private fun showSelectorDialog() {
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.custom_choice_dialog, null)

        val recyclerChoiceView = dialogView.findViewById<RecyclerView>(R.id.list_choice_alert)
        val title = if (currentTab == 0) "Select Job order" else "Select time period"

        choiceAdapter?.let {
            recyclerChoiceView.adapter = it

            val builder = AlertDialog.Builder(requireActivity())
            builder.setTitle(title)
            builder.setView(dialogView)

            alert = builder.create()
            alert?.show()
        }
    }

    // The host activity must be a MainActivity, or the cast throws. The verified-job-orders
    // control is shown only on tab 0.
    private fun changeTab(position: Int) {
        if (position == 0) {
            btn_job_order.background = ContextCompat.getDrawable(requireActivity(), R.drawable.tab_left_selected)
            btn_time_period.background = ContextCompat.getDrawable(requireActivity(), R.drawable.tab_right_unselected)
            btn_job_order.setTextColor(ContextCompat.getColor(requireActivity(), R.color.primary))
            btn_time_period.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white_full))
            presenter?.getJobOrderChoiceList(showVerifiedJobOrders)
            currentTab = 0
            (activity as MainActivity).showVerifiedJobOrders(true)
        } else {
            btn_time_period.background = ContextCompat.getDrawable(requireActivity(), R.drawable.tab_right_selected)
            btn_job_order.background = ContextCompat.getDrawable(requireActivity(), R.drawable.tab_left_unselected)
            btn_time_period.setTextColor(ContextCompat.getColor(requireActivity(), R.color.primary))
            btn_job_order.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white_full))
            presenter?.createTimePeriodList()
            currentTab = 1
            (activity as MainActivity).showVerifiedJobOrders(false)
        }
    }

    // Only sets the flag; the actual switch happens when the next job-order choice list arrives.
    fun navigateToTimePeriod() {
        shouldNavigateToTimePeriod = true
    }
}
