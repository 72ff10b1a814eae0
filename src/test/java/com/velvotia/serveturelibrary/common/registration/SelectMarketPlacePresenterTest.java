/*
 * Checks SelectMarketPlacePresenter against the local backend with a ScreenRecorder as its screen,
 * after the same DataManager and Config setup as the log-in tests. Picking marketplace 2 must open
 * registration and leave that marketplace's settings in Config; picking 99 must end only in the
 * network-error alert.
 */
package com.velvotia.serveturelibrary.common.registration;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.velvotia.serveturelibrary.common.login.ScreenRecorder;
import com.velvotia.serveturelibrary.model.response.Marketplace;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.stubserver.LocalBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chosen marketplace's settings are loaded before registration starts. */
@RunWith(RobolectricTestRunner.class)
public class SelectMarketPlacePresenterTest {
    private ScreenRecorder recorder;
    private SelectMarketPlacePresenter presenter;

    @Before
    public void setUp() {
        LocalBackend.ensureStarted();
        Server.setTestMode(false);
        DataManager.Initialize(RuntimeEnvironment.getApplication());
        Config.getInstance().initConfig("YOUR_API_TOKEN", new Marketplace(1), 59, "Velvotia", "4.14.0", "33", "com.velvotia.kellynow");
        recorder = new ScreenRecorder();
        presenter = new SelectMarketPlacePresenter(recorder.screen(ISelectMarketPlaceScreen.class, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void choosingAMarketplaceLoadsItsSettingsAndOpensRegistration() throws Exception {
        // The selection is handled on the presenter's own path; only the screen call awaited next
        // tells the test it has finished.
        presenter.handleMarketplaceSelected(new Marketplace(2));

        recorder.await("startRegisterActivity");
        // The key_attribute general name of the selected marketplace's data reads specialties,
        // which shows the loaded settings were stored in Config.
        assertEquals("specialties", Config.getInstance().getSelectedMarketplaceInitialDataResponse()
                .getGeneralName("key_attribute").getData_content());
    }

    @Test
    public void anUnknownMarketplaceEndsInTheNetworkErrorAlert() throws Exception {
        // Marketplace 99 is unknown to the local backend, so the presenter's error path is taken.
        presenter.handleMarketplaceSelected(new Marketplace(99));

        assertEquals("A network error occurred. Please try again.", recorder.await("showAlertDialog")[0]);
        // The check runs once the alert has arrived, so it covers every call recorded up to then.
        assertEquals(false, recorder.names.contains("startRegisterActivity"));
    }
}
