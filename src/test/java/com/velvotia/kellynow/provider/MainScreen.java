package com.velvotia.kellynow.provider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.provider.activity.ProviderMainActivity;
import com.velvotia.kellynow.start.AppStartTest;
import com.velvotia.serveturelibrary.model.response.GeneralData;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.server.MainThreadCallbacks;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;
import com.velvotia.serveturelibrary.util.Config;

import paystub.com.velvotia.paystublibrary.ui.paylist.PayListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The seeded worker, saved as signed in, started from the launcher into the worker's main screen. */
public final class MainScreen {

    private static ActivityController<ProviderMainActivity> screen;
    private static ServiceController<ProviderJobsPushService> service;

    private MainScreen() {
    }

    /**
     * Closes the screen and the shift service, as leaving the app does: their subscriptions on the app-wide event bus
     * and the service's refresh would otherwise live on into the next tests; so would the main-thread client.
     */
    public static void close() {
        screen.pause().stop().destroy();
        service.destroy();
        Server.setTestMode(false);
    }

    /** The test has started the backend (LocalBackend.ensureStarted) and put in its data. */
    public static ActivityController<ProviderMainActivity> open() throws InterruptedException {
        SessionManager.getInstance().onLoggedOut(); // a new start holds no profile of an earlier one in memory
        Worker.logIn(true);
        MainThreadCallbacks.install(); // the screens touch their views in the backend's answers
        Intent launched = AppStartTest.startFromLauncher();
        // The device hands a bound service's binder over; Robolectric is told which one. The service, created as the
        // screen binds it, loads the sessions once the screen listens for them.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProviderJobsPushService.class),
                (service = Robolectric.buildService(ProviderJobsPushService.class).create()).get().onBind(null));
        return screen = Robolectric.buildActivity(ProviderMainActivity.class, launched).setup();
    }

    /** The marketplace's own data, as the worker's validation leaves it, with these entries added: the selected one. */
    static void selectMarketplaceData(GeneralData... added) {
        Map<String, String> body = new HashMap<>();
        body.put("app_token", "YOUR_API_TOKEN");
        body.put("market_place_id", "1");
        InitialDataResponse data = Server.getInstance().rxGetInitialData(body).blockingFirst().body();
        data.general_data = new ArrayList<>(data.general_data);
        data.general_data.addAll(List.of(added));
        Config.getInstance().setSelectedMarketplaceInitialDataResponse(data);
    }

    /**
     * Waits for this screen's own profile, with which its presenter sets up the support chat. SessionManager's user
     * may be an earlier test's, set late by the answer to a screen already closed.
     */
    static void awaitProfile(ProviderMainActivity activity) {
        Worker.waitFor(() -> activity.findViewById(R.id.iv_chat).getVisibility() == View.VISIBLE);
    }

    /** The next screen the activity starts, once it has started one. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        Worker.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The pay list the intent opens, laid out once its rows (titles and pay checks) have come. */
    static RecyclerView payList(Intent pay, int rows) {
        RecyclerView list = Robolectric.buildActivity(PayListActivity.class, pay).setup().get().findViewById(R.id.recyclerView);
        Worker.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }
}
