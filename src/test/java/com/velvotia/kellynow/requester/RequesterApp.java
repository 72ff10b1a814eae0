package com.velvotia.kellynow.requester;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velvotia.kellynow.activity.SplashActivity;
import com.velvotia.kellynow.requester.activity.MainActivity;
import com.google.common.util.concurrent.MoreExecutors;
import com.velvotia.serveturelibrary.requester.RequesterSession;
import com.velvotia.serveturelibrary.server.Server;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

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
        answerOnTheCallingThread();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent main = waitForStart(splash);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        // The verify tab loads 200 ms after it resumes.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return home;
    }

    /**
     * On a device Retrofit hands enqueued answers to the main thread; on the test JVM it would
     * answer on OkHttp's threads. The backend client here runs each call on the thread that
     * enqueues it (the main thread), so answers reach the screens where the app expects them.
     */
    private static void answerOnTheCallingThread() throws Exception {
        Field client = Server.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        client.set(null, null);
        client.set(null, Server.getOkHttpClient().newBuilder()
                .dispatcher(new Dispatcher(MoreExecutors.newDirectExecutorService())).build());
        Server.setTestMode(false);
    }

    /** Gives the app its own backend client back, for the tests that run after. */
    static void close() throws Exception {
        Field client = Server.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        client.set(null, null);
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

    /** Runs the main looper until the activity starts another one, and returns its intent. */
    static Intent waitForStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing was started");
    }
}
