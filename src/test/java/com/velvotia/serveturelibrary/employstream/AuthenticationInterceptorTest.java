/*
 * Checks that an OkHttp client carrying AuthenticationInterceptor completes a call to the local
 * stub backend even though the backend refuses the first attempt, and that it leaves a stored
 * token lasting one hour. The Retrofit auth interface is built with snake_case JSON naming and
 * handed to the interceptor with a client id, a secret, the backend's base URL, a grant type and a
 * scope. DataManager must be initialized with the Robolectric application before the call, because
 * the expiry is read back from it afterwards.
 */
package com.velvotia.serveturelibrary.employstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.stubserver.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationInterceptorTest {

    @Test
    public void aTokenRenewedAfterA401StaysValidForItsLifetime() throws IOException {
        LocalBackend backend = LocalBackend.ensureStarted();
        DataManager.Initialize(RuntimeEnvironment.getApplication());
        EmployStreamAuthNetworkInterface auth = new Retrofit.Builder()
                .baseUrl(Server.localHost("https://auth.example"))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .build()
                .create(EmployStreamAuthNetworkInterface.class);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthenticationInterceptor(auth, "es-client", "es-secret", backend.url() + "/es/",
                        "client_credentials", "dashboard"))
                .build();
        // Taken before the call so the expected expiry has a lower bound.
        long before = System.currentTimeMillis();

        // No token yet: the first attempt is refused, the interceptor fetches one and retries.
        Response response = client.newCall(new Request.Builder().url(backend.url() + "/es/workflow-url").build()).execute();

        assertEquals(200, response.code());
        long expiry = DataManager.longValueWithKey("ESApiTokenExpirationKey");
        // The expiry must be one hour (3600_000 ms) after some moment during the call. For
        // example, with before = 1,000,000 and the call ending at 1,000,500, the value must lie in
        // [4,600,000, 4,600,500].
        assertTrue(expiry >= before + 3600_000L && expiry <= System.currentTimeMillis() + 3600_000L);
        // The server companion's own checks must agree with the stored expiry: tokens are present
        // and not yet expired.
        assertTrue(EmployStreamServer.Companion.isEmployStreamServerHasTokens());
        assertFalse(EmployStreamServer.Companion.isEmployStreamServerExpired());
    }
}
