package com.velvotia.kellynow.provider.fragment.workflow_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.kellynow.R
import com.velvotia.kellynow.provider.fragment.workflow_list.adapter.WorkflowListAdapter
import com.velvotia.serveturelibrary.jobsearch.model.Workflow

class WorkflowListFragment: Fragment() {
    companion object {
        val tag: String
            get() = WorkflowListFragment::class.qualifiedName!!

        /**
         * Builds the adapter before the view exists. onViewCreated attaches it, and the list stays
         * empty if the fragment was created any other way.
         */
        fun newInstance(workflows: List<Workflow>): WorkflowListFragment {
            val fragment = WorkflowListFragment()
            fragment.workflowListAdapter = WorkflowListAdapter(workflows)
            return fragment
        }
    }

    private var workflowListAdapter: WorkflowListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workflow_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_workflow)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = workflowListAdapter

        workflowListAdapter?.notifyDataSetChanged()

        // Clicks reach the hosting activity only if it implements OnWorkflowClickListener;
        // otherwise the listener is null and taps do nothing.
        workflowListAdapter?.onWorkflowClickListener = activity as? WorkflowListAdapter.OnWorkflowClickListener

        // Looked up as nullable, so layouts without btn_close still inflate and bind.
        val closeButton = view.findViewById<ImageButton?>(R.id.btn_close)
        closeButton?.setOnClickListener {
            activity?.onBackPressed()
        }
    }
}
