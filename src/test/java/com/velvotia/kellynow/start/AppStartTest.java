/*
 * Checks where the launch lands depending on whether a user is saved, through one shared helper
 * that AppStart also uses. startFromLauncher creates SplashActivity from a MAIN intent, then
 * drains the main looper and polls the shadow activity for a started intent, and each test asserts
 * on the intent it gets.
 */
package com.velvotia.kellynow.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velvotia.kellynow.activity.LoginSelectActivity;
import com.velvotia.kellynow.activity.SplashActivity;
import com.velvotia.kellynow.provider.activity.ProviderMainActivity;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.stubserver.LocalBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start through SipApplication and SplashActivity, and a saved worker's start, against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        LocalBackend.ensureStarted();
    }

    /** Starts SplashActivity as the launcher does and waits for the screen it opens next. */
    public static Intent startFromLauncher() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = null;
        // At most 1000 rounds with a 10 ms sleep give roughly ten seconds for the splash's work on
        // other threads; if nothing is started in that time the method returns null instead of
        // failing.
        for (int i = 0; i < 1000 && next == null; i++) {
            // Draining the main looper first lets callbacks posted by background work run before
            // the check.
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(10);
            }
        }
        return next;
    }

    @Test
    public void aNewUserReachesTheLoginHubWithTheTextsLoaded() throws Exception {
        Intent next = startFromLauncher();

        assertEquals(LoginSelectActivity.class.getName(), next.getComponent().getClassName());
        // Reading a text by key shows the start also loaded the language texts, not only the
        // routing.
        assertEquals("Your request was cancelled.", LanguageManager.getInstance().getString("successful_cancel"));
        // Building the hub from the received intent checks that it can be created and set up
        // without throwing.
        Robolectric.buildActivity(LoginSelectActivity.class, next).setup();
    }

    @Test
    public void aSavedWorkerReachesTheWorkerScreen() throws Exception {
        // A worker is saved before the start, so the splash takes the saved-user route checked
        // below.
        Worker.logIn(true);

        Intent next = startFromLauncher();

        assertEquals(ProviderMainActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing user_status extra fail the check instead of passing as 0.
        assertEquals(1, next.getIntExtra("user_status", -1));
    }
}
