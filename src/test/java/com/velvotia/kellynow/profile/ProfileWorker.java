package com.velvotia.kellynow.profile;

import com.squareup.picasso.PicassoProvider;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.server.MainThreadCallbacks;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.UserAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;

/**
 * The seeded worker signed in (Worker.signIn), with the main-thread callbacks and the manifest's PicassoProvider
 * started, as a device starts it before the app (Robolectric starts no declared provider): Picasso.get() takes its context.
 */
final class ProfileWorker {

    private ProfileWorker() {
    }

    static void signIn() {
        Worker.signIn();
        MainThreadCallbacks.install();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The worker's profile as the backend has it now. */
    static ProfileInfoResponse profile() throws IOException {
        return Server.getInstance().getProfileInfo(UserAuth.getAuthToken(RuntimeEnvironment.getApplication()), new HashMap<>()).execute().body();
    }
}
