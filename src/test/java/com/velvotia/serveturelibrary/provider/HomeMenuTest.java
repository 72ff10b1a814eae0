package com.velvotia.serveturelibrary.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.velvotia.serveturelibrary.model.prism.PrismResponse;
import com.velvotia.serveturelibrary.provider.model.HomeMenuItem;
import com.velvotia.serveturelibrary.provider.presenter.HomeScreenPresenter;
import com.velvotia.serveturelibrary.provider.presenter.IHomeScreen;
import com.velvotia.serveturelibrary.server.Server;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** P11: the worker's Home menu, built from the marketplace's "app_ordered_links". */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    static class Screen implements IHomeScreen {
        List<HomeMenuItem> menu;
        boolean profileHidden;
        String url, title, error;

        public void loadHtmlToWebview(String title, String htmlData) { this.title = title; url = htmlData; }
        public void showError(String message) { error = message; }
        public String getDynamicLink() { return "local.link"; }
        public void startActivityForResult(Intent sendIntent, int requestInvite) { }
        public void hideProfileIcon() { profileHidden = true; }
        public void showFlyoverWebView(String urlToShow, String title, boolean isHtml) { url = urlToShow; this.title = title; }
        public void showMenu(List<HomeMenuItem> menu) { this.menu = menu; }
        public void startPayAndHours(PrismResponse prismResponse) { }
        public void setESWorkFlows(String accessToken, String signingUrl) { }
    }

    private Screen signedInHome(HomeScreenPresenter[] presenter) {
        Worker.signIn("apply");
        Map<String, String> body = new HashMap<>();
        body.put("app_token", "YOUR_API_TOKEN");
        body.put("market_place_id", "1");
        com.velvotia.serveturelibrary.util.Config.getInstance().setSelectedMarketplaceInitialDataResponse(Server.getInstance().rxGetInitialData(body).blockingFirst().body());
        Screen screen = new Screen();
        presenter[0] = new HomeScreenPresenter(Robolectric.buildActivity(Activity.class).setup().get());
        presenter[0].addView(screen);
        return screen;
    }

    @Test
    public void menuComesInItsOrderAndADisabledProfileHidesTheIcon() {
        HomeScreenPresenter[] presenter = new HomeScreenPresenter[1];
        Screen screen = signedInHome(presenter);
        presenter[0].getHomeMenuItems();

        List<String> titles = new ArrayList<>();
        for (HomeMenuItem item : screen.menu) titles.add(item.isNested() ? item.getTitle() : item.getUrlData().get(0).getTitle());
        assertEquals(List.of("Links", "Notifications", "Earnings"), titles);
        assertEquals(HomeMenuItem.MenuType.earnings, screen.menu.get(2).getUrlData().get(0).getType());
        assertEquals(4, screen.menu.get(0).getUrlData().get(1).getMobilePartnerId());
        assertTrue(screen.profileHidden);
    }

    /** P15: an employee-portal item authorizes with partner 4 and opens its access URL for the item's target. */
    @Test
    public void employeePortalItemOpensTheAccessUrlWithTheTarget() {
        HomeScreenPresenter[] presenter = new HomeScreenPresenter[1];
        Screen screen = signedInHome(presenter);
        presenter[0].getHomeMenuItems();
        HomeMenuItem.UrlData portal = screen.menu.get(0).getUrlData().get(1);
        presenter[0].initEmployeePortal(portal);
        Worker.waitFor(() -> screen.url != null || screen.error != null);

        assertTrue(screen.url, screen.url.matches("http://.+/portal/home\\?token=.+&target=timecards"));
        assertEquals("Timecards", screen.title);
    }
}
