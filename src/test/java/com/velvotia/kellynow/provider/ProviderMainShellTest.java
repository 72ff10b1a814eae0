/*
 * Tests the worker's main screen against the local backend, opening it through MainScreen and
 * closing it in tearDown. The more menu is opened by running the toolbar's status-indicator action
 * and idling the main looper until the popup window shows. Its items are then clicked in the
 * popup's content view. The tests cover the tabs, earnings, signing out, TempWorks pay and hours,
 * the search bar and the approval banner.
 */
package com.velvotia.kellynow.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.activity.LoginSelectActivity;
import com.velvotia.kellynow.provider.activity.EarningsActivity;
import com.velvotia.kellynow.provider.activity.ProviderMainActivity;
import com.velvotia.serveturelibrary.provider.MySessionsTest;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.server.MainThreadCallbacks;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.ProviderJobsService;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.stubserver.WorkerData;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The worker's main screen: its three tabs and the more menu, the approval banner; signing out from that menu;
 * its Pay & Hours item (TempWorks pay); its search bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderMainShellTest {

    @After
    public void tearDown() {
        // Ends the screen, the shift service and test mode after each test.
        MainScreen.close();
    }

    @Test
    public void theWorkerSeesTheTabsAndTheMoreMenuOpensEarnings() throws Exception {
        com.velvotia.stubserver.LocalBackend.ensureStarted();
        ProviderMainActivity activity = MainScreen.open().get();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        // The Home label sits on the tab at index 2.
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tabbar_home), ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.tab_layout_text)).getText().toString());

        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.provider_toolbar_status_indicator, 0);
        // Idling lets the popup window be shown before it is read.
        ShadowLooper.idleMainLooper();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        more.getContentView().findViewById(R.id.more_menu_earnings).performClick();
        assertEquals(EarningsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingOutFromTheMoreMenuEndsTheSessionAndOpensLogin() throws Exception {
        com.velvotia.stubserver.LocalBackend.ensureStarted();
        MainThreadCallbacks.install();
        ProviderMainActivity activity = MainScreen.open().get();
        // The token is kept so it can be sent to logout once the session has ended.
        String token = UserAuth.getAuthToken(activity);

        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.provider_toolbar_status_indicator, 0);
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_menu_sign_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog signs the worker out and finishes the activity after a delay, so
        // the test waits for it.
        Worker.waitFor(activity::isFinishing);

        assertEquals(LoginSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserAuth.isLoggedIn(activity));
        // A logout with the old token gets a 403 from the backend, so that session no longer
        // counts.
        assertEquals(403, Server.getInstance().logout(token, "").execute().code());
    }

    @Test
    public void payAndHoursFromTheMoreMenuShowsTheTempWorksPayChecksNewestFirst() throws Exception {
        com.velvotia.stubserver.LocalBackend.ensureStarted();
        ProviderMainActivity activity = MainScreen.open().get();
        MainScreen.awaitProfile(activity); // with the employee id

        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.provider_toolbar_status_indicator, 0);
        ShadowLooper.idleMainLooper();
        View payHours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_menu_pay_hours);
        // The Pay & Hours item is shown in the more menu.
        assertEquals(View.VISIBLE, payHours.getVisibility());
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // Earlier starts are drained first, so nextStarted returns the screen this click opens.
        payHours.performClick();

        RecyclerView list = MainScreen.payList(MainScreen.nextStarted(activity), 5); // message, two titles, two pay checks
        // Row 0 is a message and row 1 a title, so row 2 holds the newest check. Its take-home
        // value has no currency sign, unlike the Bold list.
        View recent = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("12/12/2026", ((TextView) recent.findViewById(R.id.date)).getText().toString());
        assertEquals("489.90", ((TextView) recent.findViewById(R.id.tv_take_home_value)).getText().toString());
        // Row 3 is the second title and row 4 the older check.
        assertEquals("12/05/2026", ((TextView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void theSearchBarShowsOnceTheSessionsHaveLoadedUnlessAShiftIsCommitted() throws Exception {
        com.velvotia.stubserver.LocalBackend.ensureStarted();
        View bar = MainScreen.open().get().findViewById(R.id.search_bar_container);
        // With the seeded sessions, the bar appears once they have loaded. The screen is closed
        // before it is opened a second time.
        Worker.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        MainScreen.close();

        com.velvotia.stubserver.LocalBackend.ensureStarted();
        // Adds session 7501 for the worker, starting two days from now.
        WorkerData.addRequest(MySessionsTest.session(7501, "Stocker", java.time.LocalDate.now().plusDays(2) + "T12:00:00Z", 2));
        ProviderMainActivity activity = MainScreen.open().get();
        // Waits until the service's session list includes 7501, then idles so the screen can apply
        // it before the bar is checked.
        Worker.waitFor(() -> ProviderJobsService.getAllSessions() != null
                && ProviderJobsService.getAllSessions().stream().anyMatch(request -> request.getRequestId() == 7501));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.search_bar_container).getVisibility());
    }

    @Test
    public void aWorkerAwaitingApprovalSeesTheStatusBannerUntilApproved() throws Exception {
        com.velvotia.stubserver.LocalBackend.ensureStarted();
        MainThreadCallbacks.install();
        JsonObject worker = WorkerData.user(Worker.USER_ID);
        // Status 100 is set on the user and in a profile_info entry. With it the banner shows and
        // the worker is not approved.
        worker.addProperty("status", 100);
        JsonObject status = JsonParser.parseString("{\"name\":\"status\",\"data\":100}").getAsJsonObject();
        worker.getAsJsonArray("profile_info").add(status);
        ActivityController<ProviderMainActivity> screen = MainScreen.open();
        View banner = screen.get().findViewById(R.id.profile_status_view);
        Worker.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertFalse(UserAuth.isApproved(screen.get()));

        // The same JSON object is in the backend's profile, so changing its data to 1 takes effect
        // on the next profile read, which pause and resume cause.
        status.addProperty("data", 1);
        screen.pause().resume();
        Worker.waitFor(() -> banner.getVisibility() == View.GONE);
        assertTrue(UserAuth.isApproved(screen.get()));
    }
}
