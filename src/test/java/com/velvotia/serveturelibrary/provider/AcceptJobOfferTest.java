/*
 * Seeds two offered shifts of job 950, instance 3, in WorkerData. It then builds the intent that a
 * NEWJOB push yields through NotificationFactory.createIntent and opens JobAcceptanceActivity with
 * it. Once both shifts show as rows, the test taps accept and waits for the activity to finish.
 * The result must be RESULT_OK with "committed" set. The backend must then hold request 7501 with
 * provider 200 and request 7502 with status type 2.
 */
package com.velvotia.serveturelibrary.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.provider.activity.JobAcceptanceActivity;
import com.velvotia.kellynow.push.NotificationFactory;
import com.velvotia.stubserver.WorkerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * A job of two shifts is offered to the worker (from the offers list, or a NEWJOB push); the
 * worker accepts the job and both shifts become the worker's.
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptJobOfferTest {

    /**
     * Each shift is unassigned (provider 0) with status type 4 and shares job 950 and instance 3;
     * only the id and date vary.
     */
    private static String shift(int id, String date) {
        return "{\"request_id\":" + id + ",\"requester_id\":100,\"provider_id\":0,\"job_id\":950,\"job_instance\":3,\"job_title\":\"Mover\","
                + "\"request_date\":\"" + date + "\",\"status\":{\"type\":4},\"when_type\":1,\"breaks\":[]}";
    }

    @Test
    public void theWorkerAcceptsAllShiftsOfAnOfferedJob() {
        Worker.signIn("BOTH");
        WorkerData.addRequest(shift(7501, "2026-12-28T14:00:00Z"));
        WorkerData.addRequest(shift(7502, "2026-12-29T14:00:00Z"));
        Map<String, String> data = new HashMap<>();
        data.put("action", "NEWJOB");
        data.put("job_id", "950");
        // These push values match the seeded shifts' job id and instance, which is how both
        // requests belong to the one offer.
        data.put("job_instance", "3");
        // The main screen hands the tapped notification's extras on to the offer
        Intent push = new Intent(RuntimeEnvironment.getApplication(), JobAcceptanceActivity.class)
                .putExtras(NotificationFactory.createIntent(data, RuntimeEnvironment.getApplication()));
        JobAcceptanceActivity activity = Robolectric.buildActivity(JobAcceptanceActivity.class, push).setup().get();
        LinearLayout shifts = activity.findViewById(R.id.job_acceptance_shifts);
        // The shifts arrive from the backend after the screen is built, so the test waits for the
        // two rows before tapping.
        Worker.waitFor(() -> shifts.getChildCount() == 2);

        activity.findViewById(R.id.job_acceptance_accept).performClick();
        Worker.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("committed", false));
        // Request 7501 was seeded with provider 0, so 200 shows that accepting assigned it.
        assertEquals(200, WorkerData.request(7501).get("provider_id").getAsInt());
        // Request 7502 was seeded with status type 4, so type 2 shows that the second shift
        // changed too.
        assertEquals(2, WorkerData.request(7502).getAsJsonObject("status").get("type").getAsInt());
    }
}
