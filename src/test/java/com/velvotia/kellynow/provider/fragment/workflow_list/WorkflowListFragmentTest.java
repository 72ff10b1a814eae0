/*
 * Checks that WorkflowListFragment keeps its list across an activity recreation. One Workflow goes
 * in through newInstance and is added to a bare AppCompatActivity's content view with commitNow.
 * After recreate, the RecyclerView in the new activity must still hold one item.
 */
package com.velvotia.kellynow.provider.fragment.workflow_list;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.kellynow.R;
import com.velvotia.serveturelibrary.jobsearch.model.Workflow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The applicant's workflows, as the main screen lists them over its page. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowListFragmentTest {

    @Test
    public void theWorkflowsAreStillListedAfterARotation() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Workflow workflow = new Workflow();
        workflow.setWorkflow("Onboarding");
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                WorkflowListFragment.Companion.newInstance(List.of(workflow)), WorkflowListFragment.Companion.getTag()).commitNow();

        // recreate destroys and rebuilds the activity along with the fragment the manager
        // restores, and host.get() now returns the new instance.
        host.recreate();
        RecyclerView list = host.get().findViewById(R.id.rv_workflow);
        assertEquals(1, list.getAdapter().getItemCount());
        host.pause().stop().destroy();
    }
}
