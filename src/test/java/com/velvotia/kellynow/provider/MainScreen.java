package com.velvotia.kellynow.provider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.velvotia.kellynow.activity.SplashActivity;
import com.velvotia.kellynow.provider.activity.ProviderMainActivity;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;
import com.velvotia.serveturelibrary.util.UserAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/** The seeded worker, saved as signed in, started from the launcher into the worker's main screen. */
final class MainScreen {

    private static ActivityController<ProviderMainActivity> screen;
    private static ServiceController<ProviderJobsPushService> service;

    private MainScreen() {
    }

    /**
     * Closes the screen and the shift service, as leaving the app does: their subscriptions on the app-wide event bus
     * and the service's refresh would otherwise live on into the next tests.
     */
    static void close() {
        screen.pause().stop().destroy();
        service.destroy();
    }

    /** The test has started the backend (LocalBackend.ensureStarted) and put in its data. */
    static ActivityController<ProviderMainActivity> open() throws InterruptedException {
        Map<String, Object> body = new HashMap<>();
        body.put("username", "worker@example.com");
        body.put("password", "worker-pass");
        body.put("app_id", 59);
        UserResponse user = Server.getInstance().rxLogin(body).blockingFirst().body();
        UserAuth.saveUserResponse(RuntimeEnvironment.getApplication(), user);
        UserAuth.login(RuntimeEnvironment.getApplication(), user);
        // The device hands a bound service's binder over; Robolectric is told which one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProviderJobsPushService.class),
                (service = Robolectric.buildService(ProviderJobsPushService.class).create()).get().onBind(null));
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(10);
            }
        }
        return screen = Robolectric.buildActivity(ProviderMainActivity.class, next).setup();
    }
}
