/*
 * Drives the requester's home screen against the local backend. Each test opens the app through
 * RequesterApp.open, acts on its views, pickers and dialogs, and then checks both what the screens
 * show and what the stub backend stored, read back through WorkerData or Server. The cases cover
 * the tab layout and the toolbar filter, placing a scheduled order and an immediate one from the
 * jobs tab's form, silencing notifications, and signing out. orderPage and form reach the order
 * form that the jobs tab opens into the activity's fragment container. The sessions-list helpers
 * come from RequesterRequestTest.
 */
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

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.CountResolvedAttribute;
import com.velvotia.stubserver.WorkerData;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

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

    /**
     * Runs after every test, whether it passed or failed, so test mode is switched off before the
     * next test opens the app again.
     */
    @After
    public void close() throws Exception {
        RequesterApp.close();
    }

    @Test
    public void theHomeOpensOnJobsWithSessionsAndVerifyBesideIt() throws Exception {
        MainActivity home = RequesterApp.open().get();
        ViewPager pager = home.findViewById(R.id.main_view_pager);
        // There are three pages: sessions at 0 (as moveToSessions shows below), jobs at 1 and
        // verify at 2. The home starts on jobs.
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

    /** The new-order form of the jobs tab, opened from its button, and its page for the given tab. */
    private static View orderPage(MainActivity home, int tab) {
        // Tapping the jobs tab's new-order button puts the form into the activity's fragment
        // container. The idle lets that transaction run before form looks the fragment up.
        home.getPagerAdapter().getMainJobsFragment().requireView().findViewById(R.id.newOrder).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pages = form(home).requireView().findViewById(R.id.vp_main_request);
        pages.setCurrentItem(tab);
        // instantiateItem returns the fragment the adapter already holds for that page. Its view
        // is therefore the one on screen, and its submit button is the one the test taps.
        return ((Fragment) pages.getAdapter().instantiateItem(pages, tab)).requireView().findViewById(R.id.ri_overview_submit);
    }

    private static MainRequestFragment form(MainActivity home) {
        return (MainRequestFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void aNewJobOrderIsCheckedSubmittedAsItsShiftsAndListedWithItsDetails() throws Exception {
        MainActivity home = RequesterApp.open().get();
        View jobsTab = home.getPagerAdapter().getMainJobsFragment().requireView();
        View submit = orderPage(home, 0);
        // While the form is open the jobs tab hides its content. The content shows again once the
        // order goes through, which is checked further down.
        assertEquals(View.GONE, jobsTab.findViewById(R.id.contentContainer).getVisibility());
        AttributeCollectionController order = form(home).getAttributeCollectionController();
        // Page 0 is the form whose when-attribute is 3. Its shown attributes must include the
        // date, day, time and worker-count fields that are filled in below.
        assertEquals(3, order.getWhenAttribute());
        List<String> shown = new ArrayList<>();
        for (Attribute attribute : order.getShownAttributes()) shown.add(attribute.getName());
        assertTrue(shown.containsAll(Arrays.asList("start_date", "end_date", "days", "start_time", "number_of_workers")));

        // Submitting with nothing filled in is refused first for the missing location, and the
        // refusal appears as a dialog message.
        submit.performClick();
        ShadowLooper.idleMainLooper();
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Location is empty!", refusal.getText().toString());

        // What the pickers hand back: the place, two weeks from tomorrow on Mondays and Wednesdays at 9:30, two workers.
        order.putResolvedAttribute(5, new AttributeCollectionController.ListResolvedAttribute(order.getAttributeById(5), order.getLocations().get(0)));
        // The expected shifts are computed from the same first day the start calendar gets, which
        // is tomorrow.
        LocalDate first = LocalDate.now().plusDays(1);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        Calendar end = (Calendar) start.clone();
        // The end is the start plus 13 days, so the range covers 14 calendar days, both ends
        // included.
        end.add(Calendar.DAY_OF_MONTH, 13);
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 30);
        order.putResolvedAttribute(-6, new AttributeCollectionController.CalendarResolvedAttribute(order.getAttributeById(-6), start));
        order.putResolvedAttribute(-2, new AttributeCollectionController.CalendarResolvedAttribute(order.getAttributeById(-2), end));
        order.putResolvedAttribute(-4, new AttributeCollectionController.CalendarResolvedAttribute(order.getAttributeById(-4), time));
        order.putResolvedAttribute(-3, new AttributeCollectionController.ListResolvedAttribute(order.getAttributeById(-3),
                new ArrayList<>(Arrays.asList(new ListChoice(1, "Monday", true), new ListChoice(3, "Wednesday", true)))));
        order.putResolvedAttribute(-5, new CountResolvedAttribute(order.getAttributeById(-5), 2));
        // A first day already gone is refused, whatever its time of day.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Only the first date is swapped for yesterday and every other field stays valid, so the
        // refusal comes from the past-date check alone.
        order.putResolvedAttribute(-6, new AttributeCollectionController.CalendarResolvedAttribute(order.getAttributeById(-6), yesterday));
        submit.performClick();
        ShadowLooper.idleMainLooper();
        refusal = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The first date and time is in the past.", refusal.getText().toString());
        // With the start put back, submit shows a confirmation dialog, and its positive button
        // sends the order.
        order.putResolvedAttribute(-6, new AttributeCollectionController.CalendarResolvedAttribute(order.getAttributeById(-6), start));
        submit.performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Sending leaves the home open, and the jobs tab shows its content again.
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, jobsTab.findViewById(R.id.contentContainer).getVisibility());

        List<String> shifts = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        // Collects the requests with an end_date field from all those the stub backend holds. The
        // exact comparison below therefore requires that only the new order's shifts carry that
        // field.
        for (JsonObject request : WorkerData.requests()) {
            if (!request.has("end_date")) continue;
            // Each shift becomes its local start date-time plus its duration.
            // LocalDateTime.toString leaves out seconds only when they are zero, so a match also
            // needs the submitted times to have none.
            shifts.add(Instant.parse(request.get("request_date").getAsString()).atZone(ZoneId.systemDefault()).toLocalDateTime() + " " + request.get("duration").getAsInt());
            ids.add(request.get("request_id").getAsInt());
        }
        List<String> expected = new ArrayList<>();
        // Any 14 consecutive days hold each weekday exactly twice, which gives two Mondays and two
        // Wednesdays, 4 days. Each day is added twice, matching the worker count of 2, which makes
        // 8. A duration of 390 minutes from 9:30 ends at 16:00, which the sessions row later shows
        // as 9:30 AM - 4:00 PM.
        for (LocalDate day = first; !day.isAfter(first.plusDays(13)); day = day.plusDays(1)) {
            if (day.getDayOfWeek() == DayOfWeek.MONDAY || day.getDayOfWeek() == DayOfWeek.WEDNESDAY) {
                expected.add(day + "T09:30 390");
                expected.add(day + "T09:30 390");
            }
        }
        assertEquals(8, expected.size());
        assertEquals(expected, shifts);

        // The seeded job order has ended, so the new one is the only report.
        RecyclerView list = jobsTab.findViewById(R.id.list);
        // The list is measured and laid out by hand so its rows exist as children. Without this,
        // getChildAt(0) would have nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(1, list.getAdapter().getItemCount());
        String name = ((TextView) list.getChildAt(0).findViewById(R.id.tv_job_name)).getText().toString();
        // Tapping the row starts the report details screen. The test builds that screen from the
        // recorded intent and checks that it names the same job.
        list.getChildAt(0).performClick();
        JobsReportDetailsActivity details = Robolectric.buildActivity(JobsReportDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(name, ((TextView) details.findViewById(R.id.tvJobName)).getText().toString());
        // The sessions tab lists the shifts once it reloads, as a sessions refresh (a push) makes it.
        RefreshDataEvent refresh = new RefreshDataEvent();
        refresh.setTypeAllSessions();
        // The event goes through the app's event bus as a one-item list, and the idle lets the
        // sessions tab handle it and reload.
        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(List.of(refresh)));
        ShadowLooper.idleMainLooper();
        // sessionRow switches to the sessions tab and lays the list out before the row of the
        // first collected shift is read.
        assertEquals("9:30 AM - 4:00 PM", ((TextView) RequesterRequestTest.sessionRow(home, ids.get(0)).findViewById(R.id.session_time)).getText().toString());
    }

    @Test
    public void aNowRequestAsksNoDatesAndIsListedInTheSessions() throws Exception {
        MainActivity home = RequesterApp.open().get();
        View submit = orderPage(home, 1);
        AttributeCollectionController order = form(home).getAttributeCollectionController();
        // Page 1 is the form whose when-attribute is 2. It shows only attributes with positive ids
        // or the id -7, so none of the negative-id date, day, time and count fields that the
        // scheduled form used appear here.
        assertEquals(2, order.getWhenAttribute());
        for (Attribute attribute : order.getShownAttributes()) assertTrue(attribute.getAttributeId() > 0 || attribute.getAttributeId() == -7);

        order.putResolvedAttribute(5, new AttributeCollectionController.ListResolvedAttribute(order.getAttributeById(5), order.getLocations().get(0)));
        // Only the location is set, and no dialog is answered. The newest stored request is taken
        // as the one this submit just made.
        submit.performClick();
        ShadowLooper.idleMainLooper();
        JsonObject made = WorkerData.requests().get(WorkerData.requests().size() - 1);
        assertEquals(2, made.get("when_type").getAsInt());
        // sessions idles the looper first, so the list already includes the new request.
        assertTrue(RequesterRequestTest.sessions(home).contains(made.get("request_id").getAsInt()));
    }

    @Test
    public void silencingNotificationsShowsOnTheHome() throws Exception {
        ActivityController<MainActivity> home = RequesterApp.open();
        // Before silencing, the profile status indicator is hidden.
        assertEquals(View.GONE, home.get().findViewById(R.id.profile_status_view).getVisibility());
        home.get().onCommunicationClicked();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(RequesterCommunicationsActivity.class.getName(), started.getComponent().getClassName());
        // Builds the communications screen from the recorded intent, then picks position 2 in its
        // silence spinner.
        RequesterCommunicationsActivity communications = Robolectric.buildActivity(RequesterCommunicationsActivity.class, started).setup().get();
        ((Spinner) communications.findViewById(R.id.silence_spinner)).setSelection(2);
        // The idle lets the spinner's selection handling run before saving.
        ShadowLooper.idleMainLooper();
        communications.findViewById(R.id.communications_save).performClick();
        assertTrue(communications.isFinishing());

        // Pausing and resuming the home makes it read the silence state again, and the indicator
        // then shows.
        home.pause().resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.profile_status_view).getVisibility());
        // A fresh communications screen built from the same intent reads back the saved choice, so
        // the choice was stored and not only held by the first screen.
        RequesterCommunicationsActivity again = Robolectric.buildActivity(RequesterCommunicationsActivity.class, started).setup().get();
        assertEquals(2, ((Spinner) again.findViewById(R.id.silence_spinner)).getSelectedItemPosition());
    }

    @Test
    public void signingOutFromTheMoreMenuEndsTheSessionAndOpensLogin() throws Exception {
        MainActivity home = RequesterApp.open().get();
        // Keeps the token from before sign-out so it can be tried against the backend afterwards.
        String token = UserAuth.getAuthToken(home);
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.requester_toolbar_overflow, 0);
        // The overflow item opens a popup window, found through the application's shadow, and its
        // sign-out entry is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_menu_sign_out).performClick();

        assertTrue(home.isFinishing());
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserAuth.isLoggedIn(home));
        // Logging out again with the old token gets 403, which shows the backend ended the session
        // as well, not only the device.
        assertEquals(403, Server.getInstance().logout(token, "").execute().code());
    }
}
