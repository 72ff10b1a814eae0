/*
 * Shows the requester's job order reports as a paged, pull-to-refresh list, with controls to
 * filter by an as-of date, choose a sort order and open a new order form. A MainJobsPresenter
 * fetches the data and calls back into the fragment through MainJobsScreen (loadData, showLoading,
 * hideLoading). The JobsAdapter calls back through JobsClickListener (onPage, onJobReportClicked).
 * Refresh, date choice, sort choice and handleJobCreated all set the page number to 1 and then
 * call getJobs with append = false, which replaces the list. onPage calls getJobs with append =
 * true, which adds to it. The new order button swaps MainRequestFragment into the container and
 * hides this list until handleBack shows it again.
 */
package com.velvotia.kellynow.requester.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.datetime.datePicker
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.velvotia.kellynow.R
import com.velvotia.kellynow.requester.activity.JobsReportDetailsActivity
import com.velvotia.serveturelibrary.model.requester.job.JobOrderReports
import com.velvotia.serveturelibrary.model.serverRequest.JobOrderReportOrder
import com.velvotia.serveturelibrary.requester.adapter.JobsAdapter
import com.velvotia.serveturelibrary.requester.presenter.MainJobsPresenter
import com.velvotia.serveturelibrary.requester.screen.MainJobsScreen
import com.velvotia.serveturelibrary.util.LanguageManager

import java.util.Calendar

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

class MainJobsFragment : Fragment(R.layout.fragment_jobs), MainJobsScreen, JobsAdapter.JobsClickListener {
    private var adapter: JobsAdapter? = null
    private var presenter: MainJobsPresenter? = null
    /**
     * One instance is created with this fragment, so every tap on the new order button puts the
     * same MainRequestFragment object back into the container.
     */
    private val mainRequestFragment = MainRequestFragment()

    /**
     * Month and day are not zero-padded and the year has two digits, so month 3 and day 5 show as
     * "3/5/" followed by the last two digits of the year.
     */
    private val shortDateFormatter = DateTimeFormatter.ofPattern("M/d/yy")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The presenter must exist before the getJobs call below. The adapter gets this fragment
        // as its listener, so its paging and click events come back here.
        presenter = MainJobsPresenter(requireContext(), this)
        adapter = JobsAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

        requireView().findViewById<TextView>(R.id.newOrder).setOnClickListener {
            // The transaction is added to the back stack so back navigation can return from the
            // form. commitAllowingStateLoss lets it commit even after the activity's state has
            // been saved.
            requireActivity().supportFragmentManager
                .beginTransaction()
                .addToBackStack(MainRequestFragment::class.java.toString())
                .replace(R.id.fragmentContainer, mainRequestFragment)
                .commitAllowingStateLoss()
            // The list content stays hidden while the form is shown; handleBack makes it visible
            // again.
            requireView().findViewById<RelativeLayout>(R.id.contentContainer).visibility = View.GONE
        }

        // This first load replaces the list and does not append to it.
        presenter?.getJobs(append = false)

        requireView().findViewById<TextView>(R.id.newOrder).text = LanguageManager.getInstance().getString("requester_job_orders_new_order_button")

        requireView().findViewById<TextView>(R.id.selectedSort).text = LanguageManager.getInstance().getString("requester_job_orders_sort_by_button")
        requireView().findViewById<TextView>(R.id.selectedDateTitle).text = LanguageManager.getInstance().getString("requester_job_orders_ends_after_date_button")

        requireView().findViewById<TextView>(R.id.tv_empty_list).text = LanguageManager.getInstance().getString("requester_no_job_orders_label")

        // Today's date is a placeholder until loadData writes the presenter's as-of date.
        requireView().findViewById<TextView>(R.id.selectedDate).text = LocalDateTime.now().format(shortDateFormatter)

        requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener {
            // The page is reset first so the refresh starts again from the first page.
            presenter?.setPageNumber(1)
            presenter?.getJobs(append = false)
        }
    }

    /**
     * Restores the list content that the new order button hid.
     */
    fun handleBack() {
        requireView().findViewById<RelativeLayout>(R.id.contentContainer).visibility = View.VISIBLE
    }

    fun handleJobCreated() {
        presenter?.setPageNumber(1)
        presenter?.getJobs(append = false)
    }

    /**
     * Adapter paging request: with append = true the result goes through adapter.updateList
     * instead of replacing the list.
     */
    override fun onPage() {
        presenter?.getJobs(append = true)
    }

    override fun loadData(
        data: List<JobOrderReports>,
        fieldId: Int,
        asOfDate: LocalDateTime,
        increasePage: Boolean,
        totalCount: Int?
    ) {
        // The empty state is shown only when a replacing load returns nothing. An empty appended
        // page leaves the current visibility unchanged, so a list that already has items is not
        // hidden.
        if (data.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_empty_list).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivEmptyList).visibility = View.GONE
        } else if (!increasePage) {
            requireView().findViewById<TextView>(R.id.tv_empty_list).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivEmptyList).visibility = View.VISIBLE
        }
        // The refresh spinner is stopped after every load, whether or not data came back.
        requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false
        // The sort index is derived from fieldId: 2 gives index 1, the start date entry, and any
        // other value, such as 5, gives 0. The same index goes to the adapter and becomes the
        // sheet's initial selection.
        val id = if (fieldId == 2) (1) else (0)
        if (increasePage) {
            adapter?.updateList(data, totalCount, id)
        } else {
            adapter?.setList(data, totalCount, id)
        }

        // The listeners are set again on each load so that they capture the latest asOfDate and
        // sort index. Each call to setOnClickListener replaces the previous listener.
        requireView().findViewById<TextView>(R.id.selectedDate).text = asOfDate.format(shortDateFormatter)
        requireView().findViewById<LinearLayout>(R.id.btnSelectDate).setOnClickListener {
            showDatePickerDialog(asOfDate)
        }
        requireView().findViewById<TextView>(R.id.selectedSort).setOnClickListener {
            // The selected index is turned into an order, stored in the presenter, and then loaded
            // from page 1.
            showOrderingSheet(id) { which ->
                val order = getTypeFromId(which)
                presenter?.setLocalOrderBy(order)
                presenter?.setPageNumber(1)
                presenter?.getJobs(order = order, append = false)
            }
        }
    }

    /**
     * The picker opens on the current as-of date. The picked date is stored in the presenter, the
     * page is reset and the list is reloaded with that date.
     */
    private fun showDatePickerDialog(currentDate: LocalDateTime) {
        MaterialDialog(requireContext()).show {
            // The fragment is qualified with this@MainJobsFragment because inside show the
            // receiver is the MaterialDialog.
            datePicker(currentDate = this@MainJobsFragment.toCalendar(currentDate)) { _, date ->
                this@MainJobsFragment.presenter?.setLocalAsOfDateTime(this@MainJobsFragment.toLocalDateTime(date))
                this@MainJobsFragment.presenter?.setPageNumber(1)
                this@MainJobsFragment.presenter?.getJobs(this@MainJobsFragment.toLocalDateTime(date), append = false)
            }
        }
    }

    private fun showOrderingSheet(current: Int, selectedOrder: (Int) -> Unit) {
        MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            title(text = LanguageManager.getInstance().getString("requester_job_orders_sort_by_title"))
            // The item order must match getTypeFromId: position 0 is submit date and position 1 is
            // start date.
            listItemsSingleChoice(
                items = listOf(
                    LanguageManager.getInstance().getString("requester_job_orders_sort_by_submit_date"),
                    LanguageManager.getInstance().getString("requester_job_orders_sort_by_start_date")
                ),
                initialSelection = current
            ) { _, index, _ ->
                selectedOrder(index)
            }
        }
    }

    override fun onJobReportClicked(item: JobOrderReports) {
        val intent = Intent(requireActivity(), JobsReportDetailsActivity::class.java)
        // The whole report is passed under the key "reportDetails". For putExtra to accept it,
        // JobOrderReports must be Parcelable or Serializable.
        intent.putExtra("reportDetails", item)
        startActivity(intent)
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }

    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
    }

    // Index 0 is the submit date entry of the sort sheet, any other index the start date entry
    private fun getTypeFromId(index: Int): JobOrderReportOrder {
        return when (index) {
            0 -> JobOrderReportOrder(false, 5)
            1 -> JobOrderReportOrder(true, 2)
            else -> JobOrderReportOrder(true, 2)
        }
    }

    /**
     * Calendar months are zero-based, so monthValue 3 is stored as 2. Milliseconds keep the value
     * taken from the current instant by getInstance.
     */
    private fun toCalendar(dateTime: LocalDateTime): Calendar {
        return Calendar.getInstance().apply {
            set(Calendar.YEAR, dateTime.year)
            set(Calendar.MONTH, dateTime.monthValue - 1)
            set(Calendar.DAY_OF_MONTH, dateTime.dayOfMonth)
            set(Calendar.HOUR_OF_DAY, dateTime.hour)
            set(Calendar.MINUTE, dateTime.minute)
            set(Calendar.SECOND, dateTime.second)
        }
    }

    /**
     * Reverses toCalendar by adding 1 to the zero-based month. The nanoseconds come from
     * LocalDateTime.now(), since only the fields up to seconds are overwritten.
     */
    private fun toLocalDateTime(calendar: Calendar): LocalDateTime {
        return LocalDateTime.now()
            .withYear(calendar.get(Calendar.YEAR))
            .withMonth(calendar.get(Calendar.MONTH) + 1)
            .withDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH))
            .withHour(calendar.get(Calendar.HOUR_OF_DAY))
            .withMinute(calendar.get(Calendar.MINUTE))
            .withSecond(calendar.get(Calendar.SECOND))
    }
}
