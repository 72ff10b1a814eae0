/*
 * Drives the worker's shift screen under Robolectric against WorkerData, whose request records the
 * tests seed and read back once the screens are done. setUp has to run before any screen opens. It
 * signs a worker in, creates ProviderJobsPushService, registers that service's binder for binds to
 * the component, and installs MainThreadCallbacks. Every screen is opened through open, which
 * records its controller in screens. tearDown uses that list to close each screen, then destroys
 * the service and turns Server's test mode off.
 */
package com.velvotia.kellynow.provider;

import com.velvotia.serveturelibrary.server.MainThreadCallbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.kellynow.provider.activity.ProviderReviewActivity;
import com.velvotia.kellynow.service.ProviderCheckoutService;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.provider.view.ProviderJobDetailsBottomButton;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;
import com.velvotia.stubserver.WorkerData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;


/**
 * On the worker's shift screen: accepting an offered shift, and ending a worked one
 * with a review, as the app opens these screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftScreensTest {

    /**
     * Built once per test in setUp. Its binder is what binding to ProviderJobsPushService returns,
     * so it outlives every screen and is destroyed last in tearDown.
     */
    private ServiceController<ProviderJobsPushService> service;
    /**
     * Every controller opened through open, kept in opening order. tearDown walks it to close the
     * screens, and the second test takes its last entry to pause and resume the review screen.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before the service is built, so the service and every later screen start with a
        // worker already signed in.
        Worker.signIn("BOTH");
        service = Robolectric.buildService(ProviderJobsPushService.class).create();
        // Robolectric does not start a real service on bind. This maps the component name to the
        // created service's binder, so a screen binding to ProviderJobsPushService is connected to
        // this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProviderJobsPushService.class), service.get().onBind(null));
        MainThreadCallbacks.install();
    }

    @After
    public void tearDown() {
        // Each screen goes through pause, stop and destroy in lifecycle order, before the service
        // it may be bound to is destroyed below.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        service.destroy();
        Server.setTestMode(false);
    }

    /**
     * setup() runs create, start, resume and makes the activity visible, so the returned activity
     * is already on screen. Its controller is kept so tearDown can close it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The shift screen as a push opens it (BaseActivity: id_from_notification). */
    private ProviderJobDetailsActivity openShift(int requestId) {
        // The request id rides in id_from_notification, the same extra a screen opened from a push
        // carries; for example 1001 in the first test.
        return open(ProviderJobDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProviderJobDetailsActivity.class)
                .putExtra("id_from_notification", requestId));
    }

    @Test
    public void theWorkerAcceptsAnOfferedShiftOnItsScreen() {
        ProviderJobDetailsActivity shift = openShift(1001);
        // The accept button appears only after the request has loaded, so the test waits for it
        // instead of clicking at once.
        Worker.waitFor(() -> shift.findViewById(R.id.accept_job_buttons_accept) != null);

        shift.findViewById(R.id.accept_job_buttons_accept).performClick();
        // The accept click opens a confirmation dialog, and only its positive button commits the
        // acceptance.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Acceptance ends with the screen setting a result intent. The test waits for that intent
        // before it reads the stored request.
        Worker.waitFor(() -> shadowOf(shift).getResultIntent() != null);

        assertTrue(shadowOf(shift).getResultIntent().getBooleanExtra("committed", false));
        // The checks read WorkerData rather than the screen, so they show what reached the request
        // store and not only what was displayed.
        assertEquals(Worker.USER_ID, WorkerData.request(1001).get("provider_id").getAsInt());
        assertEquals(2, WorkerData.request(1001).getAsJsonObject("status").get("type").getAsInt());
    }

    @Test
    public void endingAWorkedShiftSendsTheReviewAndChecksOut() {
        // The seeded request already has a check-in time and no breaks. With it the screen shows a
        // single bottom button and no accept button, which the wait below confirms.
        WorkerData.addRequest("{\"request_id\":7601,\"requester_id\":100,\"provider_id\":200,\"job_id\":900,\"job_instance\":1,"
                + "\"job_title\":\"Warehouse associate\",\"request_date\":\"2026-12-17\",\"location_id\":2,\"status\":{\"type\":1},"
                + "\"when_type\":1,\"breaks\":[],\"check_in_date\":\"2026-12-17T08:00:00Z\"}");
        ProviderJobDetailsActivity shift = openShift(7601);
        ProviderJobDetailsBottomButton buttons = shift.findViewById(R.id.provider_job_details_bottom_button);
        // Waits until the bottom bar holds exactly one button and the accept button is absent. In
        // that state the first child is the end-shift action.
        Worker.waitFor(() -> buttons.getChildCount() == 1 && shift.findViewById(R.id.accept_job_buttons_accept) == null);

        // Tapping it starts ProviderReviewActivity and finishes the shift screen. The started
        // intent is captured so the review screen opens with the same extras.
        buttons.getChildAt(0).performClick();
        Intent review = shadowOf(shift).getNextStartedActivity();
        assertEquals(ProviderReviewActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(shift.isFinishing());

        ProviderReviewActivity screen = open(ProviderReviewActivity.class, review);
        // A short leave hands the check-out to the background service; coming back takes it back.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        screens.get(screens.size() - 1).pause();
        // The pause started ProviderCheckoutService. Resuming must stop that very intent, which
        // the equality with the stopped intent checks.
        Intent checkout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ProviderCheckoutService.class.getName(), checkout.getComponent().getClassName());
        screens.get(screens.size() - 1).resume();
        assertEquals(checkout, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        ((RatingBar) screen.findViewById(R.id.provider_review_rating)).setRating(4);
        ((EditText) screen.findViewById(R.id.provider_review_comments)).setText("Good crew");
        // Rating and comment are set first, then the end button sends the review and checks out;
        // the wait ends when the screen finishes.
        screen.findViewById(R.id.provider_review_end_button).performClick();
        Worker.waitFor(screen::isFinishing);

        JsonObject request = WorkerData.request(7601);
        // The status type and the service report are read from the stored request. The rating is
        // matched as 4.0 because the RatingBar holds a float, and the report string is the failure
        // message if a part is missing.
        assertEquals(5, request.getAsJsonObject("status").get("type").getAsInt());
        String report = request.getAsJsonObject("service_report").get("resolved_attributes").toString();
        assertTrue(report, report.contains("\"rating\"") && report.contains("4.0") && report.contains("Good crew"));
    }
}
