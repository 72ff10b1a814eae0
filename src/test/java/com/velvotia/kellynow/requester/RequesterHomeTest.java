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

import com.google.android.material.tabs.TabLayout;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.activity.LoginSelectActivity;
import com.velvotia.kellynow.activity.RequesterCommunicationsActivity;
import com.velvotia.kellynow.requester.activity.JobsReportDetailsActivity;
import com.velvotia.kellynow.requester.activity.MainActivity;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.velvotia.kellynow.requester.fragment.MainRequestFragment;
import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.UserAuth;

import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // Its label is the res string: no POEditor term names "tabbar_jobs".
        TabLayout tabs = home.findViewById(R.id.main_tabs);
        assertEquals("Jobs", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_layout_text)).getText().toString());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.requester_toolbar_filter).isVisible());
        // The filter belongs to the sessions tab only.
        home.moveToSessions(false);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(toolbar.getMenu().findItem(R.id.requester_toolbar_filter).isVisible());
    }

    @Test
    public void r4r3ANewJobOrderIsCheckedSubmittedAndListedWithItsDetails() throws Exception {
        MainActivity home = RequesterApp.open().get();
        View jobsTab = home.getPagerAdapter().getMainJobsFragment().requireView();
        jobsTab.findViewById(R.id.newOrder).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, jobsTab.findViewById(R.id.contentContainer).getVisibility());
        MainRequestFragment form = (MainRequestFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        ViewPager pages = form.requireView().findViewById(R.id.vp_main_request);
        View submit = ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).requireView().findViewById(R.id.ri_overview_submit);
        AttributeCollectionController order = form.getAttributeCollectionController();
        assertEquals(3, order.getWhenAttribute());

        submit.performClick();
        ShadowLooper.idleMainLooper();
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Location is empty!", refusal.getText().toString());

        // What the location picker hands back; the dates keep the form's defaults.
        order.putResolvedAttribute(1, new AttributeCollectionController.ListResolvedAttribute(order.getAttributeById(1), order.getLocations().get(0)));
        submit.performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, jobsTab.findViewById(R.id.contentContainer).getVisibility());

        // The seeded job order has ended, so the new one is the only report.
        RecyclerView list = jobsTab.findViewById(R.id.list);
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

    @Test
    public void c13SigningOutFromTheMoreMenuEndsTheSessionAndOpensLogin() throws Exception {
        MainActivity home = RequesterApp.open().get();
        String token = UserAuth.getAuthToken(home);
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.requester_toolbar_overflow, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_menu_sign_out).performClick();

        assertTrue(home.isFinishing());
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserAuth.isLoggedIn(home));
        assertEquals(403, Server.getInstance().logout(token, "").execute().code());
    }
}
