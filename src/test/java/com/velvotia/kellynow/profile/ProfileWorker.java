package com.velvotia.kellynow.profile;

import com.velvotia.serveturelibrary.server.MainThreadCallbacks;
import android.app.Application;

import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.squareup.picasso.Picasso;
import com.velvotia.stubserver.LocalBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The seeded worker (worker@example.com) signed in against the stand-in backend. */
final class ProfileWorker {

    private ProfileWorker() {
    }

    static void signIn() {
        LocalBackend.ensureStarted();
        Server.setTestMode(false);
        Application app = RuntimeEnvironment.getApplication();
        DataManager.Initialize(app);
        Map<String, Object> body = new HashMap<>();
        body.put("username", "worker@example.com");
        body.put("password", "worker-pass");
        body.put("app_id", 59);
        UserResponse user = Server.getInstance().rxLogin(body).blockingFirst().body();
        UserAuth.login(app, user);
        Config.getInstance().setDefaultInitialDataResponse(new InitialDataResponse());
        MainThreadCallbacks.install();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // one Picasso per test JVM
        }
    }


    /** The worker's profile as the backend has it now. */
    static ProfileInfoResponse profile() throws IOException {
        return Server.getInstance().getProfileInfo(UserAuth.getAuthToken(RuntimeEnvironment.getApplication()), new HashMap<>()).execute().body();
    }

    /** Runs the main looper until the condition holds (at most 10 s of backend round trips). */
    static void waitFor(BooleanSupplier condition) {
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
