/*
 * Shows the job search history held by the hosting LoginSelectActivity as a vertical list, and
 * passes a tapped entry back to that activity's searchForHistoryItem. The fragment reads its data
 * only once, when its view is created. Both the read and the click go through a cast of the host
 * activity, so the fragment only works inside LoginSelectActivity.
 */
package com.velvotia.kellynow.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvotia.kellynow.R
import com.velvotia.kellynow.activity.LoginSelectActivity
import com.velvotia.serveturelibrary.jobsearch.adapter.HistoryAdapter
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJobSearchHistory

class HistoryFragment : Fragment(), HistoryAdapter.OnListItemInteractionListener {
    private var adapter: HistoryAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter gets this fragment as its listener, so taps on rows arrive in
        // onHistoryClicked.
        adapter = HistoryAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(activity,
            RecyclerView.VERTICAL, false)
        // The adapter is attached before the history is loaded. If getHistoryList returns null,
        // setList is never called on the adapter.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

        (activity as LoginSelectActivity).getHistoryList()?.let { list ->
            adapter?.setList(list)
        }
    }

    /**
     * The host is cast to LoginSelectActivity, so any other host activity makes this throw a
     * ClassCastException.
     */
    override fun onHistoryClicked(item: ExternalJobSearchHistory) {
        (activity as LoginSelectActivity).searchForHistoryItem(item)
    }
}
