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

import java.util.HashMap;

/**
 * Signs the seeded requester in against the local backend, and runs Rx work on the calling thread
 * so a presenter's answer has arrived when its call returns.
 */
public final class RequesterSession {
    private RequesterSession() {
    }

    public static void signIn(Context context) {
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
}
