/*
 * Tests MainSessionsPresenter against a recording screen. Rows applies every add, set, insert,
 * update and remove to a plain list, so the assertions read the rows a sessions list would show.
 * The first test submits 51 service requests through Server, then pages with getMyRequests until
 * isLastPage. It expects a first page of 50 under a leading day header, and nothing more once the
 * last page is reached. The second test narrows the status filter and expects a reload holding
 * only status 5 with one header per day. Clearing the filter brings back seven choices. signIn
 * runs before each test so every call carries a session.
 */
package com.velvotia.serveturelibrary.requester.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestSubmission;
import com.velvotia.serveturelibrary.provider.view.calendar.holder.HeaderHolder;
import com.velvotia.serveturelibrary.provider.view.calendar.holder.ItemHolder;
import com.velvotia.serveturelibrary.requester.RequesterSession;
import com.velvotia.serveturelibrary.requester.screen.IMainSessionsScreen;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.UserAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eu.davidea.flexibleadapter.items.IFlexible;

@RunWith(RobolectricTestRunner.class)
public class MainSessionsPresenterTest {

    /** Keeps the rows the presenter hands over, as the sessions list would show them. */
    static class Rows implements IMainSessionsScreen {
        /**
         * Kept in display order; positions passed to addItem, updateItem and removeItem index
         * straight into it.
         */
        final List<IFlexible<?>> rows = new ArrayList<>();
        /**
         * Counts whole-list replacements through setItems; pages added after the first must come
         * through addItems or addItem for the paging test's count of one to hold.
         */
        int replaced;

        @Override public void addItems(List<? extends IFlexible<?>> items) { rows.addAll(items); }
        @Override public void setItems(List<? extends IFlexible<?>> items) { rows.clear(); rows.addAll(items); replaced++; }
        @Override public void addItem(int position, IFlexible<?> item) { rows.add(position, item); }
        @Override public void updateItem(int position, IFlexible<?> item) { rows.set(position, item); }
        @Override public void removeItem(int position) { rows.remove(position); }
        /**
         * Scrolling and the loading indicator leave the recorded rows untouched, so these do
         * nothing.
         */
        @Override public void scrollToPosition(int position) { }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        /**
         * Returns the Robolectric application, so whatever the presenter asks of the activity
         * context runs against it.
         */
        @Override public Context getActivityContext() { return RuntimeEnvironment.getApplication(); }

        /**
         * Counts only ItemHolder rows and skips headers; header, three items, header, two items
         * gives 5.
         */
        int requests() {
            int count = 0;
            for (IFlexible<?> row : rows) count += row instanceof ItemHolder ? 1 : 0;
            return count;
        }
    }

    @Before
    public void signIn() {
        RequesterSession.signIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sessionsComeFiftyAtATimeUnderADayHeader() throws Exception {
        // Read after signIn, so these direct submissions go out under the session's token.
        String token = UserAuth.getAuthToken(RuntimeEnvironment.getApplication());
        // 51 is one more than a page of 50. i % 3 cycles the day digit through 1, 2 and 3,
        // spreading the requests over three days.
        for (int i = 0; i < 51; i++) {
            JsonObject date = new JsonObject();
            date.addProperty("name", "date_time");
            date.addProperty("value_text", "2027-02-0" + (1 + i % 3) + "T09:00:00");
            // execute() is synchronous, so all 51 exist before the presenter loads anything.
            Server.getInstance().submitServiceRequest(token, new ServiceRequestSubmission(1, Collections.singletonList(date))).execute();
        }
        Rows screen = new Rows();
        MainSessionsPresenter presenter = new MainSessionsPresenter(screen);

        presenter.getMyRequests();
        assertEquals(50, screen.requests());
        // Requests sit under a day header, so a header comes before the first request.
        assertTrue(screen.rows.get(0) instanceof HeaderHolder);
        assertFalse(presenter.isLastPage());

        while (!presenter.isLastPage()) presenter.getMyRequests();
        int all = screen.requests();
        // 54 counts the 51 submitted here plus at least three requests the backend already holds.
        assertTrue(all >= 54);
        // A call after the last page must add no request rows.
        presenter.getMyRequests();
        assertEquals(all, screen.requests());
        assertEquals(1, screen.replaced);
    }

    @Test
    public void theStatusFilterReloadsFromTheFirstPage() {
        Rows screen = new Rows();
        MainSessionsPresenter presenter = new MainSessionsPresenter(screen);
        // The unfiltered first load, which is the first setItems.
        presenter.getMyRequests();

        // The ArrayList copies only references, so setSelected acts on the ListChoice objects that
        // defaultStatusFilter returned.
        List<ListChoice> filter = new ArrayList<>(MainSessionsPresenter.Companion.defaultStatusFilter());
        // Selects choice 5 and deselects every other choice.
        for (ListChoice choice : filter) choice.setSelected(choice.getId() == 5);
        presenter.setSessionStatusFilter(filter);
        // Only completed shifts remain, among them the two of the seeded job order, each day
        // under its own header.
        List<Integer> ids = new ArrayList<>();
        // Distinct date strings in first-seen order, one for each expected header.
        List<String> days = new ArrayList<>();
        for (IFlexible<?> row : screen.rows) {
            if (row instanceof ItemHolder) {
                assertEquals(5, ((ItemHolder) row).getRequest().getStatusType());
                ids.add(((ItemHolder) row).getRequest().getRequestId());
                if (!days.contains(((ItemHolder) row).getRequest().getRequestDateString())) days.add(((ItemHolder) row).getRequest().getRequestDateString());
            }
        }
        assertTrue(ids.containsAll(java.util.Arrays.asList(1002, 1003)));
        // Rows must be exactly items plus one header per day; four items over three days gives 7.
        assertEquals(ids.size() + days.size(), screen.rows.size());
        // One replacement from the first load and one from the filter reload.
        assertEquals(2, screen.replaced);
        assertTrue(presenter.isLastPage());

        // Null restores the default of seven choices, and the reload shows more requests than the
        // filtered view.
        presenter.setSessionStatusFilter(null);
        assertEquals(7, presenter.getSessionStatusFilter().size());
        assertTrue(screen.requests() > ids.size());
    }
}
