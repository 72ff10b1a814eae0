package com.velvotia.serveturelibrary.provider;

import android.app.Application;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.stubserver.LocalBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The seeded worker (worker@example.com) signed in against the stand-in backend, with the
 * marketplace settings the worker's screens read.
 */
public final class Worker {

    public static final int USER_ID = 200;

    private Worker() {
    }

    public static void signIn(String offerOrApply) {
        signIn();
        DataManager.setConfigInfo(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson("{\"offer_or_apply\":\"" + offerOrApply + "\",\"cancel_action\":[]}", ConfigInfo.class));
    }

    /** The worker signed in on a started backend, without the marketplace settings. */
    public static void signIn() {
        LocalBackend.ensureStarted();
        Server.setTestMode(false);
        DataManager.Initialize(RuntimeEnvironment.getApplication());
        SessionManager.getInstance().onLoggedOut(); // nothing left of an earlier test's session (place, skills)
        logIn(false);
        Config.getInstance().setDefaultInitialDataResponse(new InitialDataResponse());
    }

    /**
     * Logs the worker in at the backend and keeps the token as the app does; {@code saved} also saves the whole
     * answer, as a remembered worker's start finds it.
     */
    public static void logIn(boolean saved) {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> body = new HashMap<>();
        body.put("username", "worker@example.com");
        body.put("password", "worker-pass");
        body.put("app_id", 59);
        UserResponse user = Server.getInstance().rxLogin(body).blockingFirst().body();
        if (saved) {
            UserAuth.saveUserResponse(app, user);
        }
        UserAuth.login(app, user);
    }

    /** Runs the main looper until the condition holds (at most 10 s of backend round trips). */
    public static void waitFor(BooleanSupplier condition) {
        long wallEnd = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > wallEnd) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
