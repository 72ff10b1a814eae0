/*
 * Runs UserValidationPresenter against the local backend with a recording screen. setUp auto-logs
 * in the seeded user 200 by id alone. The tests check that loginUser first has the screen show the
 * user's profile and moves on to the provider screen only once confirmed, and that disableUser
 * stops a user from logging in. ScreenRecorder stands in for UserValidationScreen and lets a test
 * wait for a named screen call and read its arguments.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velvotia.serveturelibrary.common.login.ScreenRecorder;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.Marketplace;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** A smart link's user is logged in automatically, asked who they are, and disabled on request. */
@RunWith(RobolectricTestRunner.class)
public class UserValidationPresenterTest {
    private Context context;
    private ScreenRecorder recorder;
    private UserValidationPresenter presenter;
    private UserResponse linkedUser;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before any Server call below.
        LocalBackend.ensureStarted();
        Server.setTestMode(false);
        context = RuntimeEnvironment.getApplication();
        DataManager.Initialize(context);
        // Marketplace 1 is set both at init and as the selected marketplace; the registration in
        // the second test uses the same id.
        Config.getInstance().initConfig("YOUR_API_TOKEN", new Marketplace(1), 59, "Velvotia", "4.14.0", "33", "com.velvotia.kellynow");
        Config.getInstance().setSelectedMarketplace(new Marketplace(1));
        Map<String, Object> body = new HashMap<>();
        body.put("user_id", 200);
        // Auto-login takes only a user id and no password, and blockingFirst waits for the answer.
        linkedUser = Server.getInstance().rxAutoLogin(body).blockingFirst().body();
        recorder = new ScreenRecorder();
        // The presenter is given the recorder's screen, so any call it makes on the screen can be
        // awaited.
        presenter = new UserValidationPresenter(recorder.screen(UserValidationScreen.class, context));
    }

    @Test
    public void theLinkedUsersProfileIsAskedForAndAConfirmedUserGoesOn() throws Exception {
        presenter.loginUser(context, linkedUser, false);
        // await blocks until loadData is called and returns its arguments: the profile first, then
        // a string the test checks.
        Object[] args = recorder.await("loadData");
        assertEquals("Worker", ((UserProfile) args[0]).getLastName());
        assertEquals("Local Staffing", args[1]);
        // With confirmation false the presenter stops at loadData; showProviderActivity had not
        // been called by the time loadData arrived.
        assertFalse(recorder.names.contains("showProviderActivity"));

        // Once confirmed, the same user goes on to the provider screen and the provider_approved
        // flag is saved.
        presenter.loginUser(context, linkedUser, true);
        recorder.await("showProviderActivity");
        assertTrue(DataManager.boolValueWithKey("provider_approved"));
    }

    @Test
    public void aDisabledUserCannotLogInAnyMore() throws Exception {
        // A newly registered user is the one disabled, so the seeded user 200 that setUp logs in
        // stays usable for the other test.
        RegistrationForm form = new RegistrationForm("linked@example.com", "linked-pass", new ArrayList<>());
        form.market_place_id = 1;
        assertTrue(Server.getInstance().registerNewUser(form).execute().isSuccessful());
        Map<String, Object> login = new HashMap<>();
        login.put("username", "linked@example.com");
        login.put("password", "linked-pass");
        UserResponse user = Server.getInstance().rxLogin(login).blockingFirst().body();
        presenter.loginUser(context, user, false);
        // The token is read after loginUser and kept, and then the session is signed out, so
        // disableUser has only the token passed to it.
        String token = UserAuth.getAuthToken(context);
        UserAuth.signOut(context);

        presenter.disableUser(Integer.parseInt(user.getUserId()), token);

        recorder.await("disabled");
        // After the disabled callback, the same credentials no longer log in.
        assertFalse(Server.getInstance().rxLogin(login).blockingFirst().isSuccessful());
    }
}
