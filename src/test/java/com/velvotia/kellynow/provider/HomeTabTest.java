package com.velvotia.kellynow.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.provider.activity.ProviderMainActivity;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.provider.model.HomeMenuItem;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.stubserver.LocalBackend;

import paystub.com.velvotia.paystublibrary.ui.paylist.PayListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** P11 the Home tab's menu from "app_ordered_links"; P15 its employee-portal item; PS1 its pay item; P14 its referral item; P17 its support chat. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private ProviderMainActivity activity;

    private ExpandableListView openHomeTab() throws Exception {
        LocalBackend.ensureStarted();
        activity = MainScreen.open().get();
        // The marketplace's own data, as the worker's validation leaves it
        Map<String, String> body = new HashMap<>();
        body.put("app_token", "YOUR_API_TOKEN");
        body.put("market_place_id", "1");
        Config.getInstance().setSelectedMarketplaceInitialDataResponse(Server.getInstance().rxGetInitialData(body).blockingFirst().body());
        ((ViewPager) activity.findViewById(R.id.main_view_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.expandableList);
    }

    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void menuComesInItsOrderAndADisabledProfileHidesTheIcon() throws Exception {
        ExpandableListView menu = openHomeTab();

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            HomeMenuItem item = (HomeMenuItem) menu.getExpandableListAdapter().getGroup(i);
            titles.add(item.isNested() ? item.getTitle() : item.getUrlData().get(0).getTitle());
        }
        assertEquals(List.of("Links", "Notifications", "Earnings", "Pay & Hours", "Refer a colleague", "Support chat"), titles);
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.provider_profile).isVisible());
    }

    @Test
    public void employeePortalItemOpensTheAccessUrlWithTheTarget() throws Exception {
        ExpandableListView menu = openHomeTab();
        while (shadowOf(activity).getNextStartedActivity() != null) ; // what the start itself opened
        menu.expandGroup(0);
        menu.performItemClick(new View(activity), 2, 0);

        Intent[] page = new Intent[1];
        Worker.waitFor(() -> (page[0] = shadowOf(activity).getNextStartedActivity()) != null);
        String url = page[0].getStringExtra("action_url");
        assertTrue(url, url.matches("http://.+/portal/home\\?token=.+&target=timecards"));
        assertEquals("Timecards", page[0].getStringExtra("flyover_webview_title"));
    }

    @Test
    public void payItemOfTheBoldPartnerOpensThePayListWithItsDetailsAndTheEmployeeId() throws Exception {
        ExpandableListView menu = openHomeTab();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        menu.performItemClick(new View(activity), 3, 3);

        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayListActivity.class.getName(), pay.getComponent().getClassName());
        Map<?, ?> bold = (Map<?, ?>) pay.getSerializableExtra("bold_response");
        assertEquals("bold-client", bold.get("client_id"));
        assertEquals(UserAuth.getUserEmployeeId(activity), bold.get("ext_employee_id"));
    }

    @Test
    public void referItemWithoutTheReferralPartnerSharesTheInviteLink() throws Exception {
        ExpandableListView menu = openHomeTab();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        menu.performItemClick(new View(activity), 4, 4);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("\n\nhttps://" + activity.getDynamicLink() + "/invite"));
    }

    @Test
    public void supportChatItemOpensTheMessengerForTheRegisteredWorker() throws Exception {
        ExpandableListView menu = openHomeTab();
        Worker.waitFor(() -> activity.findViewById(R.id.iv_chat).getVisibility() == View.VISIBLE); // chat set up with the profile
        ShadowLog.clear();
        menu.performItemClick(new View(activity), 5, 5);

        assertEquals("messenger requested for worker@example.com", ShadowLog.getLogsForTag("Intercom").get(0).msg);
    }
}
