/*
 * Seeds two offers with status 4 and one interest with status 8. It starts
 * ProviderJobsPushService, then opens OffersHostActivity, which hosts the available tab. Offers
 * must list Picker (Dec 29) directly before Loader (Dec 30), although Picker was added second. A
 * tap on a row reaches the host's listener. The interest button switches the list to the single
 * interest. The service is destroyed at the end of the test, and the screen is destroyed in
 * tearDown.
 */
package com.velvotia.serveturelibrary.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;
import com.velvotia.stubserver.WorkerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in worker browses the offered shifts (by date) and the open interests, and opens
 * an offer.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseOffersTest {

    /**
     * Kept as a field so tearDown can take the activity through its lifecycle to destroy.
     */
    private ActivityController<OffersHostActivity> screen;

    /** Its list would otherwise go on answering the app-wide refreshes of later tests, with this test's session. */
    @After
    public void tearDown() {
        // Pause, stop and destroy are called in the order the lifecycle needs.
        screen.pause().stop().destroy();
    }

    /**
     * Builds an unassigned shift of 480 minutes at a fixed location; only the id, title, date and
     * status type vary.
     */
    private static String shift(int id, String title, String date, int status) {
        return "{\"request_id\":" + id + ",\"requester_id\":100,\"provider_id\":0,\"job_id\":0,\"job_instance\":0,\"job_title\":\"" + title
                + "\",\"request_date\":\"" + date + "\",\"duration\":480,\"status\":{\"type\":" + status + "},\"when_type\":1,\"breaks\":[],"
                + "\"action_attributes\":{},\"target_location\":{\"latitude\":39.78,\"longitude\":-89.65}}";
    }

    /**
     * Reads attached child views, so only rows that are laid out are counted, in screen order.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.session_language)).getText().toString());
        }
        return titles;
    }

    @Test
    public void offersAndInterestsAreListed() {
        Worker.signIn("BOTH");
        WorkerData.addRequest(shift(7102, "Loader", "2026-12-30T14:00:00Z", 4));
        WorkerData.addRequest(shift(7101, "Picker", "2026-12-29T14:00:00Z", 4));
        WorkerData.addRequest(shift(7103, "Barista", "2026-12-31T14:00:00Z", 8));
        ServiceController<ProviderJobsPushService> service = Robolectric.buildService(ProviderJobsPushService.class).create();

        screen = Robolectric.buildActivity(OffersHostActivity.class).setup();
        OffersHostActivity host = screen.get();
        RecyclerView list = host.findViewById(R.id.recycler);
        Worker.waitFor(() -> rows(list).contains("Loader"));
        List<String> offers = rows(list);
        // Adjacent indexes mean the two offers are sorted by date rather than by the order they
        // were added.
        assertEquals(offers.indexOf("Picker") + 1, offers.indexOf("Loader"));
        // The seeded offer, with the attributes it was made with.
        assertTrue(offers.contains("Forklift operator"));

        list.getChildAt(offers.indexOf("Picker")).performClick();
        // opened is filled by OffersHostActivity.startJobDetailsActivity when a row is tapped.
        assertEquals(7101, host.opened.get(0).getRequest().getRequestId());

        host.findViewById(R.id.btn_interest).performClick();
        Worker.waitFor(() -> rows(list).contains("Barista"));
        // Only the status 8 shift remains, so the offers are gone from the list.
        assertEquals(1, rows(list).size());
        service.destroy();
    }
}
