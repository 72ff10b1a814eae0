package com.velvotia.kellynow.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.activity.RequesterCommunicationsActivity;
import com.velvotia.kellynow.requester.activity.JobsReportDetailsActivity;
import com.velvotia.kellynow.requester.activity.MainActivity;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestSubmission;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RequesterHomeTest {

    @After
    public void close() throws Exception {
        RequesterApp.close();
    }

    @Test
    public void r1TheHomeOpensOnJobsWithSessionsAndVerifyBesideIt() throws Exception {
        MainActivity home = RequesterApp.open().get();
        ViewPager pager = home.findViewById(R.id.main_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.requester_toolbar_filter).isVisible());
        // The filter belongs to the sessions tab only.
        home.moveToSessions(false);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(toolbar.getMenu().findItem(R.id.requester_toolbar_filter).isVisible());
    }

    @Test
    public void r3AJobOrderReportOpensItsDetails() throws Exception {
        MainActivity home = RequesterApp.open().get();
        View jobsTab = home.getPagerAdapter().getMainJobsFragment().requireView();
        // The seeded job order has ended; the new order form makes one that starts later and
        // returns to the list.
        jobsTab.findViewById(R.id.newOrder).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, jobsTab.findViewById(R.id.contentContainer).getVisibility());
        JsonObject start = new JsonObject();
        start.addProperty("name", "start_date");
        start.addProperty("value_text", "2027-03-01");
        Server.getInstance().scheduleJob(UserAuth.getAuthToken(home), new ServiceRequestSubmission(3, Collections.singletonList(start))).blockingFirst();
        home.moveToJobsReport();
        ShadowLooper.idleMainLooper();
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, jobsTab.findViewById(R.id.contentContainer).getVisibility());
        RecyclerView list = home.getPagerAdapter().getMainJobsFragment().requireView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(1, list.getAdapter().getItemCount());
        String name = ((TextView) list.getChildAt(0).findViewById(R.id.tv_job_name)).getText().toString();
        list.getChildAt(0).performClick();
        JobsReportDetailsActivity details = Robolectric.buildActivity(JobsReportDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(name, ((TextView) details.findViewById(R.id.tvJobName)).getText().toString());
    }

    @Test
    public void r12SilencingNotificationsShowsOnTheHome() throws Exception {
        ActivityController<MainActivity> home = RequesterApp.open();
        assertEquals(View.GONE, home.get().findViewById(R.id.profile_status_view).getVisibility());
        home.get().onCommunicationClicked();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(RequesterCommunicationsActivity.class.getName(), started.getComponent().getClassName());
        RequesterCommunicationsActivity communications = Robolectric.buildActivity(RequesterCommunicationsActivity.class, started).setup().get();
        ((Spinner) communications.findViewById(R.id.silence_spinner)).setSelection(2);
        ShadowLooper.idleMainLooper();
        communications.findViewById(R.id.communications_save).performClick();
        assertTrue(communications.isFinishing());

        home.pause().resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.profile_status_view).getVisibility());
        RequesterCommunicationsActivity again = Robolectric.buildActivity(RequesterCommunicationsActivity.class, started).setup().get();
        assertEquals(2, ((Spinner) again.findViewById(R.id.silence_spinner)).getSelectedItemPosition());
    }
}
