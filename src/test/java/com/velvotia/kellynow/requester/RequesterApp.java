package com.velvotia.kellynow.requester;

import android.content.Intent;

import com.velvotia.kellynow.requester.activity.MainActivity;
import com.velvotia.kellynow.start.AppStartTest;
import com.velvotia.serveturelibrary.requester.RequesterSession;
import com.velvotia.serveturelibrary.server.MainThreadCallbacks;
import com.velvotia.serveturelibrary.server.Server;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens the app as a signed-in requester: the splash screen loads the texts and the settings from
 * the local backend and starts the requester's MainActivity, which is then built from that intent.
 */
final class RequesterApp {
    private RequesterApp() {
    }

    static ActivityController<MainActivity> open() throws Exception {
        RequesterSession.signIn(RuntimeEnvironment.getApplication());
        // Each backend call answers on the main thread before it returns, so the screens have their data at once.
        MainThreadCallbacks.installOnCallingThread();
        Intent main = AppStartTest.startFromLauncher();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        // The verify tab loads 200 ms after it resumes.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return home;
    }

    /** Gives the app its own backend client back, for the tests that run after. */
    static void close() {
        Server.setTestMode(false);
    }

    /** Runs the main looper until the condition holds (answers of enqueued calls come on other threads). */
    static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
