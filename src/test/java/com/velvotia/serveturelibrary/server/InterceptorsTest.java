/*
 * Checks the interceptors on Server's OkHttpClient without any network. call() rebuilds that
 * client with one extra interceptor appended last, which records the outgoing request and answers
 * with a chosen status. One test checks the identity headers filled from Config. The other checks
 * that a 403 reaches the application's startLoginActivity and a 401 does not. The @Config
 * annotation makes LoginApplication the test application, so its count can be read.
 */
package com.velvotia.serveturelibrary.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.velvotia.serveturelibrary.accessories.BaseCallbacks;
import com.velvotia.serveturelibrary.util.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
@Config(application = InterceptorsTest.LoginApplication.class)
public class InterceptorsTest {

    /**
     * Robolectric creates this as the application; startLoginActivity only counts calls, so tests
     * read how often the login screen was requested.
     */
    public static class LoginApplication extends Application implements BaseCallbacks {
        int loginScreens;

        @Override
        public Context getContext() {
            return this;
        }

        @Override
        public void startLoginActivity() {
            loginScreens++;
        }

        @Override
        public void createInAppPushMessage(String title, String message, Bundle data) {
        }
    }

    private Request sent;
    private LoginApplication application;

    @Before
    public void setUp() {
        application = (LoginApplication) RuntimeEnvironment.getApplication();
        // Set up with the application before each test, ahead of any call.
        DataManager.Initialize(application);
    }

    /** The backend's client as Server builds it, answering every call itself with the given code. */
    private Response call(int code) throws IOException {
        // Appended after Server's own application interceptors, it sees the request as they left
        // it. It never calls proceed, so nothing reaches the URL.
        Interceptor backend = chain -> {
            sent = chain.request();
            // The body is a constant empty JSON object with no media type; only the status code
            // varies.
            return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(code).message("status " + code)
                    .body(ResponseBody.create("{}", null)).build();
        };
        OkHttpClient client = Server.getOkHttpClient().newBuilder().addInterceptor(backend).build();
        Response response = client.newCall(new Request.Builder().url("http://127.0.0.1/api/get_jobs").build()).execute();
        // Runs tasks queued on the main looper during the call, so their effects show before the
        // response is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return response;
    }

    @Test
    public void everyCallCarriesTheAppIdentity() throws IOException {
        // Sets the version, build number and package name that the header assertions expect back.
        com.velvotia.serveturelibrary.util.Config.getInstance().initConfig("token", null, 59, "kellynow", "4.2.0", "420", "com.velvotia.kellynow");

        call(200);

        assertEquals("4.2.0", sent.header("App-Version"));
        assertEquals("420", sent.header("Build-Number"));
        assertEquals("com.velvotia.kellynow", sent.header("Package-Name"));
        // Device-Type is not among initConfig's arguments; it is expected fixed at 2.
        assertEquals("2", sent.header("Device-Type"));
    }

    @Test
    public void forbiddenSendsTheUserToLoginAndOtherFailuresDoNot() throws IOException {
        // A 401 comes back unchanged and requests no login screen.
        assertEquals(401, call(401).code());
        assertEquals(0, application.loginScreens);

        // A 403 is still returned with its code, and also requests exactly one login screen.
        assertEquals(403, call(403).code());
        assertEquals(1, application.loginScreens);
    }
}
