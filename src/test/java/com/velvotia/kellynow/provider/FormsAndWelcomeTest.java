/*
 * Tests three main-screen features against the local backend, opening the screen through
 * MainScreen and closing it after each test. Marketplace general-data entries are added through
 * reloadWithMarketplaceData, which sets the selected marketplace data and then pauses and resumes
 * the screen so it reads the profile again. The welcome and hiring tests change shared state
 * before the screen opens: the first_login flag, or the seeded worker's profile_info. The hiring
 * test takes its entry out again in a finally block.
 */
package com.velvotia.kellynow.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.provider.activity.ProviderMainActivity;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.model.response.GeneralData;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.stubserver.LocalBackend;
import com.velvotia.stubserver.WorkerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The main screen's "Your forms" button (EmployStream) and hiring tracker; the welcome screen of a first login. */
@RunWith(RobolectricTestRunner.class)
public class FormsAndWelcomeTest {

    @After
    public void tearDown() {
        // Without this, the screen's and the service's subscriptions would carry on into the next
        // test.
        MainScreen.close();
    }

    @Test
    public void formsButtonAppearsOnceEmployStreamSignsInAndOpensTheApplicantsWorkflows() throws Exception {
        LocalBackend.ensureStarted();
        ProviderMainActivity activity = MainScreen.open().get();
        View button = activity.findViewById(R.id.btn_complete_forms);
        // The button only becomes visible after the EmployStream sign-in. After the wait, every
        // start the screen made on opening is drained, so the later reads see only what the clicks
        // start.
        Worker.waitFor(() -> button.getVisibility() == View.VISIBLE);
        while (shadowOf(activity).getNextStartedActivity() != null) ;

        button.performClick(); // the applicant first; the "dashboard" landing page opens nothing yet
        // The applicant id has to be stored before the second click can open the signing page, so
        // the test waits for it between the two clicks.
        Worker.waitFor(() -> "A1001".equals(DataManager.stringValueWithKey("ApplicantId")));
        button.performClick();

        // nextStarted waits until a screen has been started instead of reading the shadow at once.
        Intent page = MainScreen.nextStarted(activity);
        String url = page.getStringExtra("action_url");
        // The pattern accepts any host, the verified flag, a word-character token and the stored
        // applicant id.
        assertTrue(url, url.matches("http://.+/es/sign\\?verified=1&access_token=\\w+&applicant_id=A1001"));
        assertTrue(page.getBooleanExtra("is_onboarding", false));
    }

    @Test
    public void welcomeScreenShowsTheConfiguredFieldsInOrderAndConfirmingEndsTheFirstLogin() throws Exception {
        LocalBackend.ensureStarted();
        // The flag is set before the screen opens, so the start counts as a first login.
        DataManager.putBoolValueWithKey("first_login", true);
        ActivityController<ProviderMainActivity> screen = MainScreen.open();
        // The validate entry decides which dynamic fields the welcome screen shows, and in what
        // order. The title and message entries fill its two text views.
        reloadWithMarketplaceData(screen, new GeneralData("[31, 19]", "welcome_validate"), new GeneralData("Welcome", "welcome_screen_title"),
                new GeneralData("A few details first", "welcome_screen_message"));

        ProviderMainActivity activity = screen.get();
        View welcome = activity.findViewById(R.id.view_welcome_screen);
        Worker.waitFor(() -> welcome.getVisibility() == View.VISIBLE);
        assertEquals("Welcome", ((TextView) welcome.findViewById(R.id.title)).getText().toString());
        assertEquals("A few details first", ((TextView) welcome.findViewById(R.id.welcomeMessage)).getText().toString());
        List<String> names = new ArrayList<>();
        // The field names come from the dynamic fragment's field manager, in the order it holds
        // them.
        for (DynamicField field : ((DynamicFieldFragment) activity.getSupportFragmentManager().findFragmentById(R.id.dynamic_fragment))
                .getDynamicFieldManager().getDynamicFields()) {
            names.add(field.getName());
        }
        assertEquals(List.of("max_travel_distance", "pref_contact"), names);

        // Confirming hides the welcome view and clears first_login. Both are checked only after
        // the view has gone.
        activity.findViewById(R.id.btn_confirm).performClick();
        Worker.waitFor(() -> welcome.getVisibility() == View.GONE);
        assertFalse(DataManager.boolValueWithKey("first_login"));
    }

    @Test
    public void hiringTrackerOpensTheFirstPendingStepWhoseButtonOpensItsPage() throws Exception {
        LocalBackend.ensureStarted();
        // This edits the backend's seeded profile JSON in place, so every later read of the
        // worker's profile includes the added entry until it is removed.
        JsonArray profile = WorkerData.user(Worker.USER_ID).getAsJsonArray("profile_info");
        // Marks hiring step 1 as completed in the worker's profile.
        JsonObject done = JsonParser.parseString("{\"name\": \"ps_hiring_steps\", \"data\": [{\"order\": 1, \"status\": \"completed\"}]}")
                .getAsJsonObject();
        profile.add(done);
        try {
            ActivityController<ProviderMainActivity> screen = MainScreen.open();
            // The steps are listed out of order, 2 before 1. Step 1 is completed, so the first
            // pending step by order is step 2, "Documents".
            reloadWithMarketplaceData(screen, new GeneralData("[{\"order\": 2, \"title\": \"Documents\", \"button_title\": \"Upload\","
                    + " \"button_url\": \"https://hr.example/docs\"}, {\"order\": 1, \"title\": \"Interview\"}]", "hiring_tracker"));

            ProviderMainActivity activity = screen.get();
            View card = activity.findViewById(R.id.onboarding);
            Worker.waitFor(() -> card.getVisibility() == View.VISIBLE);
            // The card shows the first pending step's title.
            assertEquals("Documents", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
            while (shadowOf(activity).getNextStartedActivity() != null) ;
            // The step's button starts a web page with the step's URL as the action URL and the
            // button title as the page title.
            card.findViewById(R.id.tv_button).performClick();

            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals("https://hr.example/docs", page.getStringExtra("action_url"));
            assertEquals("Upload", page.getStringExtra("flyover_webview_title"));
        } finally {
            // Restores the seeded profile even when an assertion fails, so later tests read it
            // unchanged.
            profile.remove(done);
        }
    }

    /** The marketplace's own data with these entries added, then the profile read again as on a return to the screen. */
    private static void reloadWithMarketplaceData(ActivityController<ProviderMainActivity> screen, GeneralData... added) {
        // Sets the selected marketplace data to the backend's own entries plus the added ones.
        MainScreen.selectMarketplaceData(added);
        // Pausing and resuming makes the screen read the profile again with the new marketplace
        // data.
        screen.pause().resume();
    }
}
