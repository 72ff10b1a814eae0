/*
 * Drives LoginPresenter against the local backend with a ScreenRecorder playing its screen, so
 * each test calls one presenter method and then awaits the screen call it expects. Setup turns
 * test mode off, initialises DataManager and Config for marketplace 1, and only then builds the
 * presenter. The tests check the recorded calls and also what UserAuth and Config hold afterwards.
 */
package com.velvotia.serveturelibrary.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velvotia.serveturelibrary.model.response.Marketplace;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.stubserver.LocalBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Log in, forgotten credentials, the test-server switch and the push token, against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {
    private Context context;
    private ScreenRecorder recorder;
    private LoginPresenter presenter;

    @Before
    public void setUp() {
        LocalBackend.ensureStarted();
        // Test mode is set through a static call and so outlives a test; the last test here turns
        // it on.
        Server.setTestMode(false);
        context = RuntimeEnvironment.getApplication();
        DataManager.Initialize(context);
        Config.getInstance().initConfig("YOUR_API_TOKEN", new Marketplace(1), 59, "Velvotia", "4.14.0", "33", "com.velvotia.kellynow");
        recorder = new ScreenRecorder();
        presenter = new LoginPresenter(recorder.screen(ILoginScreen.class, context));
    }

    @Test
    public void workerLogsInToTheProviderMainScreenAndSendsItsPushToken() throws Exception {
        presenter.submitLogin("worker@example.com", "worker-pass");

        // await returns the arguments of the first call; for the worker they are 1, false and a
        // UserResponse whose token is set.
        Object[] args = recorder.await("startProviderMainActivity");
        assertEquals(1, args[0]);
        assertEquals(false, args[1]);
        assertNotNull(((UserResponse) args[2]).getToken());
        assertTrue(UserAuth.isLoggedIn(context));
        assertEquals(1, Config.getInstance().getSelectedMarketplace().getID());
        assertNotNull(Config.getInstance().getSelectedMarketplaceInitialDataResponse());

        // The push token may be stored only after the screen call, so the loop drains the main
        // looper for up to about five seconds (500 rounds of 10 ms) until UserAuth reports it as
        // the last token.
        String token = FirebaseInstanceId.getInstance().getToken();
        for (int i = 0; i < 500 && !token.equals(UserAuth.getLastPushToken(context)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(token, UserAuth.getLastPushToken(context));
    }

    @Test
    public void requesterLogsInToTheRequesterMainScreen() throws Exception {
        presenter.submitLogin("requester@example.com", "requester-pass");

        Object[] args = recorder.await("startRequesterMainActivity");
        assertEquals("user_locations", args[0]);
        assertEquals(2, ((List<?>) args[1]).size());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheFormIsUsableAgain() throws Exception {
        presenter.submitLogin("worker@example.com", "wrong");

        assertEquals("Login unsuccessful", recorder.await("showAlertDialog")[0]);
        // names holds every recorded call in order, so this checks the refused log-in never
        // reached the worker screen.
        assertFalse(recorder.names.contains("startProviderMainActivity"));
        // lastIndexOf picks the latest setInputsEnabled call, so the check is that the form ended
        // enabled, whatever was set while the request ran.
        assertEquals(true, recorder.args.get(recorder.names.lastIndexOf("setInputsEnabled"))[0]);
        assertFalse(UserAuth.isLoggedIn(context));
    }

    @Test
    public void rememberedCredentialsAreFilledInOnlyWhenRememberMeIsOn() throws Exception {
        // Remember-me is turned on before the log-in so the successful credentials are kept; a
        // second presenter on a fresh recorder then reads them back, which shows they outlive the
        // first presenter.
        presenter.rememberMeCheckChange(true);
        presenter.submitLogin("worker@example.com", "worker-pass");
        recorder.await("startProviderMainActivity");

        ScreenRecorder next = new ScreenRecorder();
        new LoginPresenter(next.screen(ILoginScreen.class, context)).initializeRememberMeCheckBox();
        assertEquals("worker@example.com", next.await("setUsername")[0]);
        assertEquals("worker-pass", next.await("setPassword")[0]);

        // Turning it off through the first presenter must take effect for a third one, which sets
        // the box to false and fills in neither field.
        presenter.rememberMeCheckChange(false);
        ScreenRecorder forgetful = new ScreenRecorder();
        new LoginPresenter(forgetful.screen(ILoginScreen.class, context)).initializeRememberMeCheckBox();
        assertEquals(false, forgetful.await("setRememberMeCheckBox")[0]);
        assertFalse(forgetful.names.contains("setUsername") || forgetful.names.contains("setPassword"));
    }

    @Test
    public void forgottenUsernameAndPasswordAreAskedOfTheBackend() throws Exception {
        presenter.forgotUsername("worker@example.com", 1);
        recorder.await("forgotUsernameSuccess");

        // An address with no account must come back as an alert naming that address.
        presenter.submitForgotPassword("nobody@example.com");
        assertEquals("No account was found for nobody@example.com", recorder.await("showAlertDialog")[0]);
    }

    @Test
    public void switchingBackFromTheTestServerRestartsOnTheLiveOne() throws Exception {
        // Both the server and the stored UserAuth flag are put in test mode first, so the click is
        // the switch back; the test expects a restart and the flag cleared.
        Server.setTestMode(true);
        UserAuth.setTestMode(context, true);

        presenter.testModeButtonClicked();

        recorder.await("restartApp");
        assertFalse(UserAuth.isTestMode(context));
    }
}
