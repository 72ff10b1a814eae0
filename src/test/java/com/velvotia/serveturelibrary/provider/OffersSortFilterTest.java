/*
 * Builds three offers from JSON and runs them through AvailableJobsAdapter, reading back the job
 * title each bound row shows, so the tests pin the order and filtering of the offers list as
 * rendered. Order depends on the SessionManager singleton: date order until a home position is
 * set, distance order after that, and date order again once distance is turned off. The skill
 * filter and the now-offer switch are applied through the adapter. SessionManager outlives each
 * test, so tearDown logs out and resets its sort options, and no home position or choice carries
 * into the next test.
 */
package com.velvotia.serveturelibrary.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.provider.adapter.AvailableJobsAdapter;
import com.velvotia.serveturelibrary.provider.view.viewholder.AvailableItemViewHolder;
import com.velvotia.serveturelibrary.provider.view.viewholder.RequestViewHolder;
import com.velvotia.serveturelibrary.util.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The offers list: by date, or by distance from the worker's home once one is known and chosen;
 * filtered by skill (offers with no skill always stay) and, on demand, without "now" offers.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersSortFilterTest {

    /**
     * Snake-case naming lets the JSON below use server field names such as request_id and still
     * fill the camel-case model fields.
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    /**
     * Same id and name as the skill on the Loader offer, so filtering by it keeps Loader and drops
     * Picker, whose skill is id 12.
     */
    private static final ListChoice FORKLIFT = GSON.fromJson("{\"id\":11,\"name\":\"Forklift\"}", ListChoice.class);

    /**
     * Every offer shares longitude -89.65 with the home set in the first test, so distance order
     * depends on latitude alone; title.hashCode() gives each title its own request id.
     */
    private static AvailableListItem offer(String title, String date, String skill, double latitude, int whenType) {
        // A null skill yields empty action attributes, the case the skill filter keeps.
        String skills = skill == null ? "\"action_attributes\":{}," : "\"action_attributes\":{\"service_request_attributes\":[{\"name\":\"skill\",\"value_list\":[" + skill + "]}]},";
        return GSON.fromJson("{\"request_id\":" + title.hashCode() + ",\"job_title\":\"" + title + "\",\"request_date\":\"" + date + "\","
                + skills + "\"target_location\":{\"latitude\":" + latitude + ",\"longitude\":-89.65},\"when_type\":" + whenType + ",\"status\":{\"type\":4}}", Request.class);
    }

    /**
     * Dates give the order Picker, Loader, Cleaner; latitudes 39.80, 40.5 and 39.90 give Picker,
     * Cleaner, Loader from a home at 39.78; only Cleaner has when type 2, the now offer.
     */
    private final List<AvailableListItem> offers = Arrays.asList(
            offer("Loader", "2026-12-20T14:00:00Z", "{\"id\":11,\"name\":\"Forklift\"}", 40.5, 1),
            offer("Picker", "2026-12-19T14:00:00Z", "{\"id\":12,\"name\":\"Warehouse\"}", 39.80, 1),
            offer("Cleaner", "2026-12-21T14:00:00Z", null, 39.90, 2));

    @Before
    public void setUp() {
        DataManager.Initialize(RuntimeEnvironment.getApplication());
        // A fresh, empty config for each test, so no settings from an earlier test reach the
        // adapter.
        DataManager.configInfo = new ConfigInfo();
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().onLoggedOut();
        SessionManager.getInstance().setSortFilterOptions(null, true);
    }

    /**
     * Binds each position into its own holder and reads the title it shows, so the result reflects
     * what the adapter renders rather than its backing list; the cast assumes every row here is a
     * request row.
     */
    private static List<String> shown(AvailableJobsAdapter adapter) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AvailableItemViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(((RequestViewHolder) holder).getJobPosition().getText().toString());
        }
        return titles;
    }

    private AvailableJobsAdapter adapter(List<ListChoice> skills) {
        return new AvailableJobsAdapter(null, offers, skills, null, request -> { });
    }

    @Test
    public void offersAreSortedByDateUnlessAHomeIsKnownAndDistanceChosen() {
        // No home is known yet, so rows come in date order, earliest first.
        assertEquals(Arrays.asList("Picker", "Loader", "Cleaner"), shown(adapter(null)));

        SessionManager.getInstance().setUserLatLng(new LatLng(39.78, -89.65));
        // Distances from latitude 39.78 are 0.02 for Picker, 0.12 for Cleaner and 0.72 for Loader,
        // so Cleaner moves ahead of Loader.
        assertEquals(Arrays.asList("Picker", "Cleaner", "Loader"), shown(adapter(null)));

        // The home stays set, but false in the second argument turns distance order off and brings
        // back date order.
        SessionManager.getInstance().setSortFilterOptions(null, false);
        assertEquals(Arrays.asList("Picker", "Loader", "Cleaner"), shown(adapter(null)));
    }

    @Test
    public void theSkillFilterKeepsOffersOfTheSkillAndThoseWithoutOne() {
        AvailableJobsAdapter adapter = adapter(Collections.singletonList(FORKLIFT));
        // Loader matches id 11 and Cleaner has no skill, so both stay; Picker goes.
        assertEquals(Arrays.asList("Loader", "Cleaner"), shown(adapter));

        adapter.setShowNowJobs(false);
        // Drops Cleaner, the when type 2 offer, from the skill-filtered list.
        assertEquals(Collections.singletonList("Loader"), shown(adapter));

        adapter.updateSortFilterOptions(null);
        // Clearing the skill filter brings Picker back while now offers stay hidden, so the two
        // settings act independently.
        assertEquals(Arrays.asList("Picker", "Loader"), shown(adapter));
    }

    @Test
    public void aRowRecycledFromAScheduledOfferShowsTheResponseTimeOfANowOffer() {
        AvailableJobsAdapter adapter = adapter(null);
        AvailableItemViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        // In date order position 0 is Picker and position 2 is Cleaner; rebinding one holder
        // checks that binding a now offer turns the response-time container back on instead of
        // keeping the state a scheduled offer left.
        adapter.bindViewHolder(holder, 0); // Picker, scheduled
        adapter.bindViewHolder(holder, 2); // Cleaner, now
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.response_time_container).getVisibility());
    }
}
