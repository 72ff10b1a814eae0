/*
 * Shows the requester's sessions in a paged RecyclerView with sticky headers, and opens a
 * session's job details when one is tapped. MainSessionsPresenter is created when the view is
 * created and loads the first page. It pushes rows back through addItems, setItems and the
 * single-row methods, and shows or hides the progress bar. The scroll listener asks it for more
 * pages. Returning from the details screen posts a refresh event for all sessions on the EventBus.
 */
package com.velvotia.kellynow.requester.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvotia.kellynow.R
import com.velvotia.kellynow.activity.RequesterJobDetailsActivity
import com.velvotia.serveturelibrary.eventBus.EventBus
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.provider.view.calendar.holder.ItemHolder
import com.velvotia.serveturelibrary.requester.adapter.MainSessionsFlexibleAdapter
import com.velvotia.serveturelibrary.requester.presenter.MainSessionsPresenter
import com.velvotia.serveturelibrary.requester.screen.IMainSessionsScreen
import com.velvotia.serveturelibrary.util.FirebaseEventLogger

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class MainSessionsFragment : Fragment(), IMainSessionsScreen {
    /**
     * Null until onViewCreated, so the filter property and click lookups do nothing before then.
     */
    private var presenter: MainSessionsPresenter? = null
    /**
     * Built on the first addItems or setItems call and reused after that. addItem, updateItem and
     * removeItem are ignored until it exists.
     */
    private var adapter: MainSessionsFlexibleAdapter? = null
    /**
     * Tags the details launch so onActivityResult can recognise its return.
     */
    val LAUNCH_REQUEST_REQUEST_CODE = 50


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_sessions, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)


        // The scroll listener below captures this same instance to read child, item and
        // first-visible counts.
        var mLayoutManager = LinearLayoutManager(context)


        this.presenter = MainSessionsPresenter(this)
        this.presenter!!.getMyRequests()

        view.findViewById<RecyclerView>(R.id.rv_sessions)?.layoutManager = mLayoutManager

        view.findViewById<RecyclerView>(R.id.rv_sessions)?.addOnScrollListener( object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: with 10 rows visible, first visible position 45 and 55 items in total,
                // 10 + 45 >= 55 and 55 >= 50, so the next page is requested.
                val visibleItemCount = mLayoutManager.childCount
                val totalItemCount = mLayoutManager.itemCount
                val pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()

                // Request the next page once the end of a full page of at least 50 items is reached
                if (presenter != null && !presenter!!.isLoading && presenter != null && !presenter!!.isLastPage) {
                    // findFirstVisibleItemPosition gives -1 when nothing is laid out, and the
                    // second check skips that case.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount && pastVisiblesItems >= 0) {
                        if (totalItemCount >= 50) {
                            presenter!!.getMyRequests()
                        }

                    }
                }
            }
        })

        // The empty-state text is shown at first and stays until a non-empty list reaches addItems
        // or setItems.
        view.findViewById<TextView>(R.id.tv_error_1)?.run{
            this.text = getString(R.string.provider_sessions_no_sessions_yet)
        }
        view.findViewById<TextView>(R.id.tv_error_1)?.visibility = View.VISIBLE
    }

    override fun addItems(items: List<IFlexible<*>>) {

        // Visibility depends only on the incoming page, not on rows already in the adapter.
        requireView().findViewById<TextView>(R.id.tv_error_1)?.visibility = if(items.isEmpty()) View.VISIBLE else View.GONE


        if(this.adapter == null) {
            this.adapter = MainSessionsFlexibleAdapter(items, getActivityContext())
            this.adapter!!.setStickyHeaders(true)
            this.adapter!!.showAllHeaders()
            this.adapter!!.addListener(itemClickListener)
        }
        // The adapter is reattached on every call, so the RecyclerView gets it even when the
        // adapter was built before.
        requireView().findViewById<RecyclerView>(R.id.rv_sessions)?.adapter = this.adapter
        // Inserting at the current item count appends, so a new page follows the rows already
        // shown.
        this.adapter!!.addItems(this.adapter!!.itemCount, items)
    }

    override fun setItems(items: List<IFlexible<*>>) {


        requireView().findViewById<TextView>(R.id.tv_error_1)?.visibility = if(items.isEmpty()) View.VISIBLE else View.GONE

        // Unlike addItems, this also hides the list itself when the replacement is empty.
        requireView().findViewById<RecyclerView>(R.id.rv_sessions)?.visibility = if(items.isEmpty()) View.GONE else View.VISIBLE


        if(this.adapter == null) {
            this.adapter = MainSessionsFlexibleAdapter(items, getActivityContext())
            this.adapter!!.setStickyHeaders(true)
            this.adapter!!.showAllHeaders()
            this.adapter!!.addListener(itemClickListener)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_sessions)?.adapter = this.adapter
        // After clear the item count is 0, so the insert below fills the list from the top and
        // replaces it completely.
        this.adapter!!.clear()
        this.adapter!!.addItems(this.adapter!!.itemCount, items)

    }

    override fun addItem(position: Int, item: IFlexible<*>) {
        if(this.adapter != null) {
            this.adapter!!.addItem(position,item)
        }
    }

    override fun updateItem(position: Int, item: IFlexible<*>) {
        if(this.adapter != null) {
            this.adapter!!.updateItem(position,item,null)
        }
    }

    override fun removeItem(position: Int) {
        if(this.adapter != null) {
            this.adapter!!.removeItem(position)
        }
    }


    override fun scrollToPosition(position: Int) {
        // The safe cast gives null if the layout manager is of any other type, and then no scroll
        // happens.
        val mLayoutManager = requireView().findViewById<RecyclerView>(R.id.rv_sessions)?.layoutManager as? LinearLayoutManager
        // An offset of 0 puts the item at the top edge of the list.
        mLayoutManager?.scrollToPositionWithOffset(position, 0)
    }

    /**
     * Stored only in the presenter. Before onViewCreated the getter returns null and a set value
     * is dropped.
     */
    var sessionStatusFilter: List<ListChoice>?
        get() {
            return presenter?.sessionStatusFilter
        }
        set(value) {
            presenter?.sessionStatusFilter = value
        }


    private fun launchRequest(request: Request) {

        val intent = Intent(activity, RequesterJobDetailsActivity::class.java)
        intent.putExtra("request", request)
        // Started for a result so that coming back lands in onActivityResult with
        // LAUNCH_REQUEST_REQUEST_CODE.
        startActivityForResult(intent, LAUNCH_REQUEST_REQUEST_CODE)


        FirebaseEventLogger.logEvent(this.context, "req_view_request_press", null)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code and data are not read, so any return from the details screen, even a
        // cancel, triggers the refresh.
        when (requestCode) {
            LAUNCH_REQUEST_REQUEST_CODE -> {
                val refreshDataEvent = RefreshDataEvent()
                refreshDataEvent.setTypeAllSessions()
                // The event is posted on the EventBus instead of reloading here, so every screen
                // that listens for all-sessions refreshes can react.
                EventBus.getInstance().putRefreshDataEvent(arrayListOf(refreshDataEvent))
            }
        }
    }

    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE

    }

    override fun getActivityContext(): Context {
        return requireContext()
    }

    /**
     * The position is resolved through the presenter, not the adapter. Only ItemHolder rows with a
     * non-null request open the details screen.
     */
    private val itemClickListener = FlexibleAdapter.OnItemClickListener { position ->
        val item = this.presenter?.getSessionItem(position)

        if(item is ItemHolder) {
            item.request?.let { launchRequest(it) }
        }
        false
    }
}
