package com.velvotia.kellynow.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.provider.activity.EarningsActivity;
import com.velvotia.kellynow.provider.activity.ProviderMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** P1: the worker's main screen: its three tabs and the more menu. */
@RunWith(RobolectricTestRunner.class)
public class ProviderMainShellTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void theWorkerSeesTheTabsAndTheMoreMenuOpensEarnings() throws Exception {
        com.velvotia.stubserver.LocalBackend.ensureStarted();
        ProviderMainActivity activity = MainScreen.open().get();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tabbar_home), ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.tab_layout_text)).getText().toString());

        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.provider_toolbar_status_indicator, 0);
        ShadowLooper.idleMainLooper();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        more.getContentView().findViewById(R.id.more_menu_earnings).performClick();
        assertEquals(EarningsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
