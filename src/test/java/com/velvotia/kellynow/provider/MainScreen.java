package com.velvotia.kellynow.provider;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.velvotia.kellynow.provider.activity.ProviderMainActivity;
import com.velvotia.kellynow.start.AppStartTest;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.server.MainThreadCallbacks;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The seeded worker, saved as signed in, started from the launcher into the worker's main screen. */
final class MainScreen {

    private static ActivityController<ProviderMainActivity> screen;
    private static ServiceController<ProviderJobsPushService> service;

    private MainScreen() {
    }

    /**
     * Closes the screen and the shift service, as leaving the app does: their subscriptions on the app-wide event bus
     * and the service's refresh would otherwise live on into the next tests; so would the main-thread client.
     */
    static void close() {
        screen.pause().stop().destroy();
        service.destroy();
        Server.setTestMode(false);
    }

    /** The test has started the backend (LocalBackend.ensureStarted) and put in its data. */
    static ActivityController<ProviderMainActivity> open() throws InterruptedException {
        Worker.logIn(true);
        MainThreadCallbacks.install(); // the screens touch their views in the backend's answers
        // The device hands a bound service's binder over; Robolectric is told which one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProviderJobsPushService.class),
                (service = Robolectric.buildService(ProviderJobsPushService.class).create()).get().onBind(null));
        return screen = Robolectric.buildActivity(ProviderMainActivity.class, AppStartTest.startFromLauncher()).setup();
    }
}
