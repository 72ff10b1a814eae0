/*
 * Seeds two hired sessions, Stocker today and Driver in three days, plus Cook today with status 7.
 * It opens SessionsHostActivity and asks ProviderJobsBinder to refresh. The calendar shows only
 * today's Stocker. Switching to the list shows Stocker before Driver with a day header just above
 * Driver. Cook never appears. Tapping Driver passes request 7402 to the host.
 */
package com.velvotia.serveturelibrary.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.provider.view.calendar.holder.ItemHolder;
import com.velvotia.serveturelibrary.service.ProviderJobsBinder;
import com.velvotia.stubserver.WorkerData;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * The worker's sessions in the calendar (today's) and as a list by day; cancelled ones are
 * left out, and a session opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class MySessionsTest {

    /**
     * A field, so tearDown can destroy the screen after each test.
     */
    private ActivityController<SessionsHostActivity> screen;

    /** Its list would otherwise go on answering the app-wide refreshes of later tests, with this test's session. */
    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    /**
     * Every session is assigned to provider 200 and named "Hired"; only the id, title, date and
     * status type vary.
     */
    public static String session(int id, String title, String date, int status) {
        return "{\"request_id\":" + id + ",\"requester_id\":100,\"provider_id\":200,\"job_id\":0,\"job_instance\":0,\"job_title\":\"" + title
                + "\",\"request_date\":\"" + date + "\",\"duration\":240,\"status\":{\"type\":" + status + ",\"name\":\"Hired\"},\"when_type\":1,\"breaks\":[]}";
    }

    /** Every row of the list, a session as its position, a day header as "header". */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Reads adapter items rather than views, so rows that are off screen count as well; a
        // missing adapter gives an empty list.
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            texts.add(adapter.getItem(i) instanceof ItemHolder ? ((ItemHolder) adapter.getItem(i)).getRequest().getJobPosition() : "header");
        }
        return texts;
    }

    /**
     * Scrolls first and idles, because findViewHolderForAdapterPosition returns null for a row
     * that is not laid out.
     */
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void sessionsShowByDayInTheCalendarAndTheList() {
        Worker.signIn("BOTH");
        // Dates come from LocalDate.now(), so "today" and "in three days" follow the day the test
        // runs.
        WorkerData.addRequest(session(7401, "Stocker", LocalDate.now() + "T12:00:00Z", 2));
        WorkerData.addRequest(session(7402, "Driver", LocalDate.now().plusDays(3) + "T12:00:00Z", 2));
        // Cook is today's session with status 7, the one expected to be left out.
        WorkerData.addRequest(session(7403, "Cook", LocalDate.now() + "T13:00:00Z", 7));
        screen = Robolectric.buildActivity(SessionsHostActivity.class).setup();
        SessionsHostActivity host = screen.get();
        RecyclerView list = host.findViewById(R.id.sessions_list);

        // Asks for the sessions from the backend; the list fills in once they arrive.
        new ProviderJobsBinder(host).refreshSessions();
        Worker.waitFor(() -> rows(list).contains("Stocker"));
        // In the calendar only today's sessions show, so Driver, three days ahead, is absent.
        assertFalse(rows(list).contains("Driver"));
        assertFalse(rows(list).contains("Cook"));

        // false switches from the calendar to the list by day.
        host.calendar.showCalendar(false);
        Worker.waitFor(() -> rows(list).contains("Driver"));
        List<String> all = rows(list);
        assertTrue(all.indexOf("Stocker") < all.indexOf("Driver"));
        // Driver falls on a different day than Stocker, so a header row sits directly above it.
        assertEquals("header", all.get(all.indexOf("Driver") - 1));
        assertFalse(all.contains("Cook"));

        tap(list, all.indexOf("Driver"));
        assertEquals(7402, host.opened.get(0).getRequestId());
    }
}
