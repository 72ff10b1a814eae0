/*
 * Tests the Home tab's menu and what each item starts. openHomeTab starts the backend, opens the
 * main screen through MainScreen, sets the selected marketplace data with nothing added, moves the
 * pager to page 2 and idles the main looper so the tab builds its expandable menu. The tests click
 * by flat list position. With no group expanded, that position is the group's index in the order
 * the first test asserts, so reordering app_ordered_links moves every position used below.
 */
package com.velvotia.kellynow.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.adapter.ProviderPagerAdapter;
import com.velvotia.kellynow.provider.activity.ProviderMainActivity;
import com.velvotia.kellynow.provider.fragment.HomeScreenFragment;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.model.response.MobilePartner;
import com.velvotia.serveturelibrary.provider.model.HomeMenuItem;
import com.velvotia.serveturelibrary.provider.presenter.ProviderMainPresenter;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.stubserver.LocalBackend;

import paystub.com.velvotia.paystublibrary.ui.paylist.PayListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Home tab's menu from "app_ordered_links"; its employee-portal item; its pay item; its referral item;
 * its support chat; its "Your forms" item; its SAML and Bullhorn time-and-expense items.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Set by openHomeTab; the tests use it to read started intents and build views.
     */
    private ProviderMainActivity activity;

    private ExpandableListView openHomeTab() throws Exception {
        LocalBackend.ensureStarted();
        activity = MainScreen.open().get();
        MainScreen.selectMarketplaceData();
        ((ViewPager) activity.findViewById(R.id.main_view_pager)).setCurrentItem(2);
        // Lets the pager create the Home fragment and fill its menu before the list is returned.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.expandableList);
    }

    @After
    public void tearDown() {
        // Closes the screen and its service so their subscriptions end with the test.
        MainScreen.close();
    }

    @Test
    public void menuComesInItsOrderAndADisabledProfileHidesTheIcon() throws Exception {
        ExpandableListView menu = openHomeTab();

        List<String> titles = new ArrayList<>();
        // A nested group shows its own title. Any other group shows the title of its first URL
        // entry.
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            HomeMenuItem item = (HomeMenuItem) menu.getExpandableListAdapter().getGroup(i);
            titles.add(item.isNested() ? item.getTitle() : item.getUrlData().get(0).getTitle());
        }
        assertEquals(List.of("Links", "Notifications", "Earnings", "Pay & Hours", "Refer a colleague", "Support chat",
                "Your forms", "Benefits portal", "Time & expense"), titles);
        // The menu config disables the profile, so its toolbar icon is hidden.
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.provider_profile).isVisible());
    }

    @Test
    public void employeePortalItemOpensTheAccessUrlWithTheTarget() throws Exception {
        ExpandableListView menu = openHomeTab();
        while (shadowOf(activity).getNextStartedActivity() != null) ; // what the start itself opened
        // With group 0 expanded, flat position 0 is its header, 1 its first child and 2 its second
        // child, which is clicked here.
        menu.expandGroup(0);
        menu.performItemClick(new View(activity), 2, 0);

        Intent page = MainScreen.nextStarted(activity);
        String url = page.getStringExtra("action_url");
        // The access URL carries a token and the item's target.
        assertTrue(url, url.matches("http://.+/portal/home\\?token=.+&target=timecards"));
        assertEquals("Timecards", page.getStringExtra("flyover_webview_title"));
    }

    @Test
    public void payItemOfTheBoldPartnerShowsTheWorkersPayChecksWithTheNewestAsCurrentPay() throws Exception {
        ExpandableListView menu = openHomeTab();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // Position 3 is the "Pay & Hours" group, which belongs to the Bold partner.
        menu.performItemClick(new View(activity), 3, 3);

        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayListActivity.class.getName(), pay.getComponent().getClassName());
        // The partner's settings travel to the pay list as a serializable map.
        Map<?, ?> bold = (Map<?, ?>) pay.getSerializableExtra("bold_response");
        assertEquals("bold-client", bold.get("client_id"));
        assertEquals(UserAuth.getUserEmployeeId(activity), bold.get("ext_employee_id"));
        // Row 0 is a title and row 1 the newest check; row 2 is the second title and row 3 the
        // older check. Laying out the list gives findViewHolderForAdapterPosition holders to
        // return.
        RecyclerView list = MainScreen.payList(pay, 4); // two titles, two pay checks
        View current = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("12/12/2026", ((TextView) current.findViewById(R.id.date)).getText().toString());
        assertEquals("$489.90", ((TextView) current.findViewById(R.id.tv_take_home_value)).getText().toString());
        assertEquals("12/05/2026", ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void referItemWithoutTheReferralPartnerSharesTheInviteLink() throws Exception {
        ExpandableListView menu = openHomeTab();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // Position 4 is "Refer a colleague". The marketplace data has no referral partner here, so
        // the item shares plain text.
        menu.performItemClick(new View(activity), 4, 4);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The invite link follows a blank line and is built from the activity's dynamic link.
        assertTrue(text, text.endsWith("\n\nhttps://" + activity.getDynamicLink() + "/invite"));
    }

    @Test
    public void supportChatItemOpensTheMessengerForTheRegisteredWorker() throws Exception {
        ExpandableListView menu = openHomeTab();
        MainScreen.awaitProfile(activity); // the chat is set up with it
        // Earlier log entries are cleared, so entry 0 for the tag is the one this click writes.
        ShadowLog.clear();
        menu.performItemClick(new View(activity), 5, 5);

        assertEquals("messenger requested for worker@example.com", ShadowLog.getLogsForTag("Intercom").get(0).msg);
    }

    @Test
    public void referItemWithTheReferralPartnerOpensItsPageWithTheWorkersDetails() throws Exception {
        ExpandableListView menu = openHomeTab();
        // The item is answered by the Home tab's own presenter, with the profile it loads itself; without it the item
        // shares an invite.
        HomeScreenFragment home = (HomeScreenFragment) ((ProviderPagerAdapter) ((ViewPager) activity.findViewById(R.id.main_view_pager)).getAdapter()).getItem(2);
        // The presenter's profile field is private, so it is read through reflection until the
        // Home tab's own load has set it.
        Field profile = ProviderMainPresenter.class.getDeclaredField("userProfile");
        profile.setAccessible(true);
        Worker.waitFor(() -> {
            try {
                return profile.get(home.getPresenter()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Adds partner 3 to the selected marketplace data after the tab has loaded, so the next
        // click of the item uses the partner.
        Config.getInstance().getSelectedMarketplaceInitialDataResponse().mobilePartners.add(Server.serverGsonVelvotia.fromJson(
                "{\"partner_id\": 3, \"partner_info\": {\"base_url\": \"https://refer.example/r\", \"secure_token\": \"tok\","
                        + " \"ext_employee_id\": \"eid\", \"email_address\": \"mail\", \"first_name\": \"first\","
                        + " \"last_name\": \"last\", \"mobile_phone\": \"phone\"}}", MobilePartner.class));
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        menu.performItemClick(new View(activity), 4, 4);

        // Each partner_info value names a query key and the worker's matching field fills it. For
        // example, ext_employee_id "eid" becomes ambassador[eid]=1001, and the secure token is
        // appended last.
        assertEquals("https://refer.example/r?ambassador[eid]=1001&ambassador[mail]=worker@example.com&ambassador[first]=Walt"
                        + "&ambassador[last]=Worker&ambassador[phone]=555-0142&secure_token=tok",
                shadowOf(activity).getNextStartedActivity().getStringExtra("action_url"));
    }

    @Test
    public void formsItemOpensTheSigningPageWithTheApplicantsToken() throws Exception {
        ExpandableListView menu = openHomeTab();
        while (shadowOf(activity).getNextStartedActivity() != null) ;

        // A one-element array lets the lambda hand the started intent back out.
        Intent[] page = new Intent[1];
        // Each try clicks the forms item again and stops at the first started screen.
        Worker.waitFor(() -> { // until the page is ready, the item asks the worker to wait
            menu.performItemClick(new View(activity), 6, 6);
            return (page[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        String url = page[0].getStringExtra("action_url");
        // The stored applicant id is "A" followed by the employee id.
        assertEquals("A" + UserAuth.getUserEmployeeId(activity), DataManager.stringValueWithKey("ApplicantId"));
        assertTrue(url, url.matches("http://.+/es/sign\\?verified=1&access_token=\\w+&applicant_id=A1001"));
    }

    @Test
    public void samlAndTimeAndExpenseItemsOpenTheirPagesFromTheBackend() throws Exception {
        ExpandableListView menu = openHomeTab();
        while (shadowOf(activity).getNextStartedActivity() != null) ;

        // Position 7 is the SAML item; its page carries a form posting partner 2.
        menu.performItemClick(new View(activity), 7, 7);
        assertTrue(MainScreen.nextStarted(activity).getStringExtra("action_html").contains("name=\"partner\" value=\"2\""));

        // Position 8 is Bullhorn time and expense, with partner 10 in its form.
        menu.performItemClick(new View(activity), 8, 8);
        Intent page = MainScreen.nextStarted(activity);
        assertTrue(page.getStringExtra("action_html").contains("name=\"partner\" value=\"10\""));
        assertEquals("Bullhorn Time and Expense", page.getStringExtra("flyover_webview_title"));
    }
}
