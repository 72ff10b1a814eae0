package com.velvotia.serveturelibrary.requester;

import android.content.Context;

import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.stubserver.LocalBackend;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * Signs the seeded requester in against the local backend, and runs Rx work on the calling thread
 * so a presenter's answer has arrived when its call returns.
 */
public final class RequesterSession {
    private RequesterSession() {
    }

    public static void signIn(Context context) {
        registerTimeZones();
        LocalBackend.ensureStarted();
        Server.setTestMode(false);
        DataManager.Initialize(context);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        HashMap<String, Object> body = new HashMap<>();
        body.put("username", "requester@example.com");
        body.put("password", "requester-pass");
        body.put("app_id", 59);
        UserResponse user = Server.getInstance().rxLogin(body).blockingFirst().body();
        UserAuth.login(context, user);
        UserAuth.saveUserResponse(context, user);
    }

    /**
     * What AndroidThreeTen.init does in the app, from the time-zone file of the library's assets
     * (assets of libraries are not merged into the test run).
     */
    private static synchronized void registerTimeZones() {
        if (!ZoneRulesProvider.getAvailableZoneIds().isEmpty()) return;
        try (InputStream in = new FileInputStream("target/aar/threetenabp-1.4.7/assets/org/threeten/bp/TZDB.dat")) {
            ZoneRulesProvider.registerProvider(new TzdbZoneRulesProvider(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
