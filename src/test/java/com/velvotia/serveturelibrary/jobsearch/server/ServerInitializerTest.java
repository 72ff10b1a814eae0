package com.velvotia.serveturelibrary.jobsearch.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullhornServer;
import com.velvotia.serveturelibrary.jobsearch.server.tempworks.TempWorksServer;
import com.velvotia.serveturelibrary.model.ApiInfo;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.stubserver.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerInitializerTest {

    @Test
    public void theAppDecidesWhichPartnerServerTheApiInfoSetsUp() {
        LocalBackend.ensureStarted();
        DataManager.Initialize(RuntimeEnvironment.getApplication());
        Server.setTestMode(false);
        HashMap<String, String> body = new HashMap<>();
        body.put("app_token", "YOUR_API_TOKEN");
        body.put("market_place_id", "1");
        // There is no null check on body(), so a response without a body fails here with a
        // NullPointerException.
        List<ApiInfo> apiInfo = Server.getInstance().rxGetInitialData(body).blockingFirst().body().getApiInfoList();
        com.velvotia.serveturelibrary.util.Config config = com.velvotia.serveturelibrary.util.Config.getInstance();

        // kellynow uses none of the partner job searches.
        config.initConfig("YOUR_API_TOKEN", null, 59, "kellynow", "1", "1", "com.velvotia.kellynow");
        // A Kotlin companion function reached from Java through Companion; it reads the app from
        // Config, so it must run after initConfig.
        ServerInitializer.Companion.initializeJobSearchServers(apiInfo);
        assertNull(DataManager.stringValueWithKey("BHSubmit"));

        // An app with no id of its own counts as archworks, a Bullhorn app.
        config.initConfig("YOUR_API_TOKEN", null, -1, "archworks", "1", "1", "com.velvotia.archworks");
        ServerInitializer.Companion.initializeJobSearchServers(apiInfo);
        // These expected values come from the api info that the local backend returns.
        assertEquals("bh-client", BullhornServer.INSTANCE.getClientID());
        assertEquals("Submitted", DataManager.stringValueWithKey("BHSubmit"));
        assertEquals("Candidate Declined", DataManager.stringValueWithKey("BHDecline"));
        assertNotNull(BullhornServer.getBullHornAuthNetworkInterface());
        assertNull(TempWorksServer.Companion.getInterface());
    }
}
