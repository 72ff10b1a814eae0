/*
 * Starts SplashPresenter as the launch does, by calling getLanguageFiles on a presenter whose
 * screen is a ScreenRecorder, and checks where it routes. Setup prepares DataManager and Config,
 * selects the default marketplace and answers getIntent with a plain MAIN intent. A test may
 * replace that intent or save a user through signIn before start, and then awaits the screen call
 * that ends the route.
 */
package com.velvotia.serveturelibrary.common.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velvotia.serveturelibrary.common.login.ScreenRecorder;
import com.velvotia.serveturelibrary.model.response.Marketplace;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.stubserver.LocalBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The start-up data and the routing by the saved user, against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class SplashPresenterTest {
    private Context context;
    private ScreenRecorder recorder;

    @Before
    public void setUp() {
        LocalBackend.ensureStarted();
        Server.setTestMode(false);
        context = RuntimeEnvironment.getApplication();
        DataManager.Initialize(context);
        Config.getInstance().initConfig("YOUR_API_TOKEN", new Marketplace(1), 59, "Velvotia", "4.14.0", "33", "com.velvotia.kellynow");
        Config.getInstance().setSelectedMarketplace(Config.getInstance().getDefaultMarketplace());
        recorder = new ScreenRecorder();
        // The presenter reads its launch intent from the screen; a plain MAIN intent carries no
        // link data.
        recorder.answers.put("getIntent", new Intent(Intent.ACTION_MAIN));
    }

    private void start() {
        // Each call builds a new presenter on the shared recorder, so answers set before it apply.
        new SplashPresenter(recorder.screen(ISplashScreen.class, context)).getLanguageFiles();
    }

    private void signIn(String username, String password) {
        Map<String, Object> body = new HashMap<>();
        body.put("username", username);
        body.put("password", password);
        body.put("app_id", 59);
        // blockingFirst waits for the backend reply, so the user is saved and logged in through
        // UserAuth before the presenter starts; app_id 59 is the value given to initConfig.
        UserResponse user = Server.getInstance().rxLogin(body).blockingFirst().body();
        UserAuth.saveUserResponse(context, user);
        UserAuth.login(context, user);
    }

    @Test
    public void withoutSavedUserTheStartLoadsTextsAndConfigAndReachesLogin() throws Exception {
        start();

        recorder.await("startLoginActivity");
        // Both default responses must be in Config by the time the login screen is started.
        assertNotNull(Config.getInstance().getDefaultInitialDataResponse());
        assertNotNull(Config.getInstance().getDefaultInitialAttributesResponse());
        // The loop treats a result equal to the key as not yet loaded and waits up to about five
        // seconds (500 rounds of 10 ms) for the real text.
        for (int i = 0; i < 500 && LanguageManager.getInstance().getString("successful_cancel").equals("successful_cancel"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("Your request was cancelled.", LanguageManager.getInstance().getString("successful_cancel"));
    }

    @Test
    public void aLinkForAnUnknownUserShowsTheLoginFailedAlert() throws Exception {
        // A link naming user 999, a user the local backend does not know, must end in an alert.
        recorder.answers.put("getIntent", new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/open?user_id=999&action=NEWJOB")));
        start();

        Object[] alert = recorder.await("showAlertDialog");
        // The second argument of showAlertDialog is the message, compared with the library's
        // login-failed string fetched through LanguageManager.
        assertEquals(LanguageManager.getInstance().getString(com.velvotia.serveturelibrary.R.string.alert_popup_login_failed), alert[1]);
    }

    @Test
    public void savedWorkerReachesTheProviderMainScreen() throws Exception {
        signIn("worker@example.com", "worker-pass");
        start();

        Object[] args = recorder.await("startProviderMainActivity");
        assertEquals(1, args[0]);
        assertEquals(false, args[1]);
        // After routing, the saved worker is marked approved and the selected marketplace's data
        // has been loaded.
        assertTrue(UserAuth.isApproved(context));
        assertNotNull(Config.getInstance().getSelectedMarketplaceInitialDataResponse());
    }

    @Test
    public void savedRequesterReachesTheRequesterMainScreen() throws Exception {
        signIn("requester@example.com", "requester-pass");
        start();

        Object[] args = recorder.await("startRequesterMainActivity");
        // A requester's route passes the user_locations key and a list of two items.
        assertEquals("user_locations", args[0]);
        assertEquals(2, ((List<?>) args[1]).size());
    }
}
