/*
 * Shows a list of Workflow objects in a RecyclerView backed by WorkflowListAdapter. newInstance
 * stores the list in the fragment arguments under the "workflows" key. The lazy adapter reads that
 * list back the first time the view is set up. onViewCreated then attaches the adapter and sends
 * item taps to the host activity when the activity implements the adapter's click interface. A
 * close button, if the layout has one, runs the activity's back handling.
 */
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
         * The workflows go in the arguments, so a fragment the system re-creates lists them too.
         */
        fun newInstance(workflows: List<Workflow>): WorkflowListFragment {
            val fragment = WorkflowListFragment()
            fragment.arguments = Bundle().apply { putParcelableArrayList("workflows", ArrayList(workflows)) }
            return fragment
        }
    }

    /**
     * Built once, on first access. It stays null when the arguments or the "workflows" list are
     * absent, which leaves the RecyclerView with no adapter.
     */
    private val workflowListAdapter: WorkflowListAdapter? by lazy {
        arguments?.getParcelableArrayList<Workflow>("workflows")?.let { WorkflowListAdapter(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workflow_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_workflow)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = workflowListAdapter

        workflowListAdapter?.notifyDataSetChanged()

        // The safe cast gives null for an activity that doesn't implement the interface, so taps
        // then do nothing.
        workflowListAdapter?.onWorkflowClickListener = activity as? WorkflowListAdapter.OnWorkflowClickListener

        // Looked up as nullable, so a layout without btn_close simply skips the handler.
        val closeButton = view.findViewById<ImageButton?>(R.id.btn_close)
        closeButton?.setOnClickListener {
            activity?.onBackPressed()
        }
    }
}
