package com.velvotia.kellynow.profile;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.server.ServerInterface;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.squareup.picasso.Picasso;
import com.velvotia.stubserver.LocalBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.lang.reflect.Field;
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
        deliverCallbacksOnTheMainThread();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // one Picasso per test JVM
        }
    }

    /**
     * On a device Retrofit hands Call callbacks to the main thread; on the JVM it keeps them on
     * OkHttp's threads, so the test's client does it (the screens touch their views there).
     */
    private static void deliverCallbacksOnTheMainThread() {
        ServerInterface api = new Retrofit.Builder()
                .client(Server.getOkHttpClient())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create(Server.serverGsonVelvotia))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(System.getProperty(LocalBackend.URL_PROPERTY) + "/api/")
                .build()
                .create(ServerInterface.class);
        try {
            Field instance = Server.class.getDeclaredField("serverInstance");
            instance.setAccessible(true);
            instance.set(null, api);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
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
