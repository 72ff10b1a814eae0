/*
 * Runs registration end to end against the local backend and also checks RegistrationManager's
 * bookkeeping on its own. Setup uses a plain AppCompatActivity with the app theme as context,
 * initialises DataManager and Config, selects marketplace 1 and stores the backend's initial data,
 * fetched synchronously. The first test links presenter, manager and recorder to fill in a worker,
 * register, dismiss the resulting dialog and log in; the second feeds the manager fields built
 * from JSON and reads choices and uploads back out of the forms it creates.
 */
package com.velvotia.serveturelibrary.common.registration;

import com.velvotia.serveturelibrary.server.MainThreadCallbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.velvotia.kellynow.R;
import com.velvotia.serveturelibrary.common.login.ILoginScreen;
import com.velvotia.serveturelibrary.common.login.LoginPresenter;
import com.velvotia.serveturelibrary.common.login.ScreenRecorder;
import com.velvotia.serveturelibrary.model.RegistrationInfo;
import com.velvotia.serveturelibrary.model.registration.RegistrationManager;
import com.velvotia.serveturelibrary.model.response.Marketplace;
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.stubserver.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A worker registers with the backend's registration fields and is then logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPresenterTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        LocalBackend.ensureStarted();
        Server.setTestMode(false);
        activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // AppCompat widgets and dialogs built from this activity require an AppCompat theme, so
        // one is set on it.
        activity.setTheme(R.style.AppTheme);
        DataManager.Initialize(activity.getApplication());
        Config.getInstance().initConfig("YOUR_API_TOKEN", new Marketplace(1), 59, "Velvotia", "4.14.0", "33", "com.velvotia.kellynow");
        Config.getInstance().setSelectedMarketplace(new Marketplace(1));
        Map<String, String> body = new HashMap<>();
        body.put("app_token", "YOUR_API_TOKEN");
        body.put("market_place_id", "1");
        // execute() blocks on the calling thread, so the default initial data is in Config before
        // any test starts.
        Config.getInstance().setDefaultInitialDataResponse(Server.getInstance().getInitialData(body).execute().body());
    }

    @After
    public void tearDown() {
        // Test mode is set through a static call, so it is reset after each test as well as
        // before.
        Server.setTestMode(false);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aWorkerRegistersAndIsLoggedIn() throws Exception {
        ScreenRecorder recorder = new ScreenRecorder();
        IRegisterScreen screen = recorder.screen(IRegisterScreen.class, activity);
        MainThreadCallbacks.install();
        RegisterPresenter presenter = new RegisterPresenter(screen);
        RegistrationManager manager = new RegistrationManager(presenter);
        // The screen hands out this manager from getRegistrationManager, so the presenter and the
        // test work on one instance.
        recorder.answers.put("getRegistrationManager", manager);

        presenter.getRegInfo();
        // The backend's first registration field must be first_name; the list is then given to the
        // manager, which must lead the screen to showPersonalFragment with true.
        List<RegistrationInfo> fields = (List<RegistrationInfo>) recorder.await("useRegInfo")[0];
        assertEquals("first_name", fields.get(0).getName());
        manager.setRegistrationInfo(fields);
        assertEquals(true, recorder.await("showPersonalFragment")[0]);

        // Each value is resolved under a field name from the backend's list; the radio answer for
        // pref_contact is passed as 2.
        manager.resolveTextItem("new.worker@example.com", "username");
        manager.resolveTextItem("secret1", "password");
        manager.resolveTextItem("Nell", "first_name");
        manager.resolveTextItem("Newman", "last_name");
        manager.resolveRadioButton(2, "pref_contact");
        presenter.registerNewUser(manager.createRegistrationForm());

        // The registration reply shows a dialog; the loop waits up to about ten seconds for it,
        // and signInUser is awaited only after it is dismissed.
        Dialog dialog = null;
        for (int i = 0; i < 1000 && dialog == null; i++) {
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(10);
        }
        assertNotNull(dialog);
        dialog.dismiss();
        // signInUser carries the submitted form, so its username is the one entered above and its
        // password can be reused to log in.
        RegistrationForm signedIn = (RegistrationForm) recorder.await("signInUser")[0];
        assertEquals("new.worker@example.com", signedIn.getUsername());

        ScreenRecorder login = new ScreenRecorder();
        // Logging in with the new account through a fresh LoginPresenter shows the backend kept
        // it; a worker ends on the worker screen with three arguments.
        new LoginPresenter(login.screen(ILoginScreen.class, activity)).submitLogin(signedIn.getUsername(), signedIn.getPassword());
        assertEquals(1, Config.getInstance().getSelectedMarketplace().getID());
        assertTrue(login.await("startProviderMainActivity").length == 3);
    }


    @Test
    public void choicesAndFilesAreReadBackUnderTheNamesTheyWereSavedWith() throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("app_token", "YOUR_API_TOKEN");
        body.put("market_place_id", "1");
        // This test also needs the selected marketplace's initial data, loaded with the same
        // request body as the default in setUp.
        Config.getInstance().setSelectedMarketplaceInitialDataResponse(Server.getInstance().getInitialData(body).execute().body());
        // A null presenter is passed because only the manager's own bookkeeping is exercised.
        RegistrationManager manager = new RegistrationManager(null);
        // Gson's lower-case-underscore naming maps choice_list onto the field objects, giving two
        // fields: skills with IDs 11 and 12, and states_licensed with IDs 1 and 2.
        manager.setRegistrationInfo(Arrays.asList(new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(
                "[{\"name\":\"skills\",\"choice_list\":[{\"id\":11,\"name\":\"Forklift\"},{\"id\":12,\"name\":\"Warehouse\"}]},"
                        + "{\"name\":\"states_licensed\",\"choice_list\":[{\"id\":1,\"name\":\"IL\"},{\"id\":2,\"name\":\"TN\"}]}]",
                RegistrationInfo[].class)));

        // Selections are stored as choice IDs and read back as names: ID 12 gives Warehouse, and
        // IDs 1 and 2 give IL and TN joined by a comma and a space.
        manager.setSelectedKeyAttributes(new ArrayList<>(Arrays.asList(12)));
        manager.setSelectedStateLicenses(new ArrayList<>(Arrays.asList(1, 2)));
        assertEquals("Warehouse", manager.getSelectedLanguages());
        assertEquals("IL, TN", manager.getSelectedStates());
        assertEquals(2, manager.getStatesLicensed().size());

        Uri resume = Uri.parse("content://files/cv.pdf");
        // A file picked under resume-1 for attribute 77 marks the form as having an upload, listed
        // under that name in fileUriList.
        manager.resolveFileUpload(resume, "resume-1", 77);
        RegistrationForm form = manager.createRegistrationForm();
        assertTrue(form.hasFileUpload);
        assertEquals("resume-1", form.fileUriList.get(0).first);
        // Once the upload yields a server path, the same name resolves to it, and the profile info
        // holds name, attrib_id and value_text.
        manager.resolveFileUpload("files/abc", "resume-1");
        assertTrue(manager.createRegistrationForm().getProfileInfo().toString().contains("{\"name\":\"resume-1\",\"attrib_id\":77,\"value_text\":\"files/abc\"}"));
        // Clearing attribute 77 removes both the pending upload and the resolved value, while the
        // skills selection stays as a multi-list holding 12.
        manager.clearImageResolvedAttribute(77);
        form = manager.createRegistrationForm();
        assertEquals(false, form.hasFileUpload);
        assertEquals(false, form.getProfileInfo().toString().contains("resume-1"));
        assertTrue(form.getProfileInfo().toString().contains("{\"name\":\"skills\",\"value_multi_list\":[12]}"));
    }
}
