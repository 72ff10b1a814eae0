/*
 * Runs under a plain Application rather than the app's own. The test adds an rgs_availability
 * multi-list to the seeded profile with choice 1 selected, clears the selected marketplace data
 * and gives the default data a single empty preferences_attribute entry. It then opens the
 * preferences menu and checks the adapter's selection, clicks one part of Friday and one of
 * Monday, and saves. Finally it waits until the backend's stored profile has the expected ids
 * selected, which selected() reads.
 */
package com.velvotia.kellynow.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.adapter.PreferenceMenuAdapter;
import com.velvotia.serveturelibrary.model.response.GeneralData;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.provider.activity.PreferencesMenuActivity;
import com.velvotia.serveturelibrary.server.MainThreadCallbacks;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.stubserver.WorkerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The worker's weekly availability, read from the profile and saved back from the preferences menu. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class PreferencesMenuTest {

    @After
    public void tearDown() {
        // Turns test mode off after every test so later tests do not inherit it.
        Server.setTestMode(false);
    }

    @Test
    public void theWeekShowsTheSavedAvailabilityAndAChangedDayIsSaved() {
        Worker.signIn("apply");
        MainThreadCallbacks.install(); // the screen shows the profile in the answer
        // The profile entry is added before the screen opens, so the screen's first load includes
        // it.
        WorkerData.user(Worker.USER_ID).getAsJsonArray("profile_info").add(JsonParser.parseString(
                "{\"name\":\"rgs_availability\",\"attrib_id\":70,\"type\":\"multi_list\",\"choice_list\":["
                        + "{\"id\":1,\"name\":\"Monday Early Mornings\",\"selected\":true},{\"id\":2,\"name\":\"Monday Evenings\",\"selected\":false},"
                        + "{\"id\":3,\"name\":\"Friday All Day\",\"selected\":false}]}"));
        // No selected marketplace data is set, and the default initial data's general_data is one
        // empty preferences_attribute entry.
        Config.getInstance().setSelectedMarketplaceInitialDataResponse(null);
        Config.getInstance().getDefaultInitialDataResponse().general_data = List.of(new GeneralData("[]", "preferences_attribute"));

        PreferencesMenuActivity activity = Robolectric.buildActivity(PreferencesMenuActivity.class).setup().get();
        // The availability section becomes visible only after the profile answer has been shown.
        Worker.waitFor(() -> activity.findViewById(R.id.availability_layout).getVisibility() == View.VISIBLE);
        RecyclerView week = activity.findViewById(R.id.rv_availability);
        PreferenceMenuAdapter adapter = (PreferenceMenuAdapter) week.getAdapter();
        // The saved "Monday Early Mornings" choice shows as the single entry keyed 2, with DAWN.
        assertEquals(Map.of(2, PreferenceMenuAdapter.PartOfDay.DAWN), adapter.getSelectedAvailabilities());

        // The adapter row at position 5 is Friday; its part 3 is clicked.
        PreferenceMenuAdapter.DayHolder friday = adapter.createViewHolder(week, 0);
        adapter.bindViewHolder(friday, 5);
        friday.getParts().get(3).performClick();
        // The row at position 1 is Monday; its part 2 is clicked.
        PreferenceMenuAdapter.DayHolder monday = adapter.createViewHolder(week, 0);
        adapter.bindViewHolder(monday, 1);
        monday.getParts().get(2).performClick();
        activity.findViewById(R.id.btn_save_preferences).performClick();

        // Expected after saving: id 2 (Monday Evenings) and id 3 (Friday All Day) selected, and id
        // 1 no longer selected. The save reaches the backend after a delay, so the test waits.
        Worker.waitFor(() -> selected().equals(List.of(2, 3)));
    }

    /**
     * Collects the ids of selected choices from every rgs_availability entry in the backend's
     * stored profile, in list order; the result is empty if there is no such entry.
     */
    private static List<Integer> selected() {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement info : WorkerData.user(Worker.USER_ID).getAsJsonArray("profile_info")) {
            if (info.getAsJsonObject().get("name").getAsString().equals("rgs_availability")) {
                for (JsonElement choice : info.getAsJsonObject().getAsJsonArray("choice_list")) {
                    JsonObject c = choice.getAsJsonObject();
                    if (c.get("selected").getAsBoolean()) ids.add(c.get("id").getAsInt());
                }
            }
        }
        return ids;
    }
}
