/*
 * Opens requests from the requester's sessions tab and checks their details screens against the
 * stub backend. The cases are filtering the list by status, cancelling with a comment, the title
 * of a hired shift, and reviewing a completed shift through to its receipt. sessions and
 * sessionRow read the sessions list through its FlexibleAdapter and are also used by
 * RequesterHomeTest. openFromSessions taps a row, creates the jobs service the details screen
 * binds to, and builds that screen. The service is kept in a field so close can destroy it after
 * each test, before test mode is switched off.
 */
package com.velvotia.kellynow.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.activity.JobDetailsActivity;
import com.velvotia.kellynow.activity.ProfileActivity;
import com.velvotia.kellynow.activity.RequesterJobDetailsActivity;
import com.velvotia.kellynow.activity.RequesterReceiptActivity;
import com.velvotia.kellynow.activity.ReviewInterpreterActivity;
import com.velvotia.kellynow.profile.EditProfileTest;
import com.velvotia.kellynow.requester.activity.MainActivity;
import com.velvotia.serveturelibrary.provider.view.calendar.holder.ItemHolder;
import com.velvotia.serveturelibrary.requester.activity.MultiListActivity;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.RequesterJobsService;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.stubserver.WorkerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

@RunWith(RobolectricTestRunner.class)
public class RequesterRequestTest {
    /**
     * Set only by openFromSessions. It stays null in tests that never open a details screen, hence
     * the null check in close.
     */
    private ServiceController<RequesterJobsService> service;

    @After
    public void close() throws Exception {
        // The service is destroyed before test mode is switched off.
        if (service != null) service.destroy();
        RequesterApp.close();
    }

    /** The request ids of the sessions list, in its order. */
    static List<Integer> sessions(MainActivity home) {
        // Idles first so pending list updates are applied before the list is read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.getPagerAdapter().getMainSessionsFragment().requireView().findViewById(R.id.rv_sessions);
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Items that are not ItemHolder are skipped, so the result holds only request ids.
            if (adapter.getItem(i) instanceof ItemHolder) ids.add(((ItemHolder) adapter.getItem(i)).getRequest().getRequestId());
        }
        return ids;
    }

    /** The request's row in the sessions tab, laid out. */
    static View sessionRow(MainActivity home, int requestId) {
        home.moveToSessions(false);
        RecyclerView list = home.getPagerAdapter().getMainSessionsFragment().requireView().findViewById(R.id.rv_sessions);
        // The loop below walks the adapter to the first ItemHolder whose request id matches. If
        // none matches, position ends at the item count.
        int position = 0;
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        while (position < adapter.getItemCount() && !(adapter.getItem(position) instanceof ItemHolder && ((ItemHolder) adapter.getItem(position)).getRequest().getRequestId() == requestId)) position++;
        // An 8000-pixel height lays out enough rows for the target to have a bound holder, since
        // findViewHolderForAdapterPosition returns only rows that are laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the request's row in the sessions tab and opens the details screen it starts. */
    RequesterJobDetailsActivity openFromSessions(MainActivity home, int requestId) {
        sessionRow(home, requestId).performClick();
        // Under Robolectric the tap only records the intent, so the details screen is then built
        // from it by hand.
        Intent started = shadowOf(home).getNextStartedActivity();
        // The system starts the bound service with the screen (BIND_AUTO_CREATE).
        service = Robolectric.buildService(RequesterJobsService.class).create();
        RequesterJobDetailsActivity details = Robolectric.buildActivity(RequesterJobDetailsActivity.class, started).setup().get();
        // Idles so the details screen's backend loads are delivered before the caller checks its
        // views.
        ShadowLooper.idleMainLooper();
        return details;
    }

    @Test
    public void theStatusFilterNarrowsTheSessions() throws Exception {
        MainActivity home = RequesterApp.open().get();
        home.moveToSessions(false);
        // All three seeded requests are listed before any filtering.
        assertTrue(sessions(home).containsAll(java.util.Arrays.asList(1001, 1002, 1003)));

        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.requester_toolbar_filter, 0);
        // The filter item starts a multi-list picker for a result, with the status choices in its
        // items extra.
        Intent filter = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MultiListActivity.class.getName(), filter.getComponent().getClassName());
        ArrayList<com.velvotia.serveturelibrary.model.ListChoice> choices = filter.getParcelableArrayListExtra("items");
        // Selects only the choice with id 5 and clears every other one.
        for (com.velvotia.serveturelibrary.model.ListChoice choice : choices) choice.setSelected(choice.getId() == 5);
        // Feeds the picker's result straight back to the home in the list_choice extra. Afterwards
        // 1001 is gone, and 1002 and 1003 remain in that order.
        shadowOf(home).receiveResult(filter, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("list_choice", choices));
        assertEquals(java.util.Arrays.asList(1002, 1003), sessions(home));
    }

    @Test
    public void anOpenRequestShowsItsStatusAndIsCancelledWithAComment() throws Exception {
        MainActivity home = RequesterApp.open().get();
        RequesterJobDetailsActivity details = openFromSessions(home, 1001);
        // Request 1001 loads into a visible content area, and the toolbar title reads Active.
        assertEquals(View.VISIBLE, details.findViewById(R.id.request_activity_cotent).getVisibility());
        assertEquals("Active", ((Toolbar) details.findViewById(R.id.toolbar)).getTitle().toString());

        // The status button first opens a comment dialog. Its positive button opens a confirmation
        // dialog, and only that second confirmation cancels the request and closes the screen.
        details.findViewById(R.id.status_view_button).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        EditProfileTest.firstEditText(comment.getWindow().getDecorView()).setText("Shift no longer needed");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(details.isFinishing());
        // The backend now reports status type 7 for 1001 and keeps the typed comment in the
        // request's completion object.
        assertEquals(7, Server.getInstance().getRequestDetails(UserAuth.getAuthToken(RuntimeEnvironment.getApplication()), ModelUtil.getMapBody(1001)).execute().body().createRequest().getStatusType());
        assertEquals("Shift no longer needed", WorkerData.request(1001).getAsJsonObject("completion").get("cancel_comment").getAsString());
    }

    @Test
    public void aHiredShiftIsTitledWithTheProfession() throws Exception {
        MainActivity home = RequesterApp.open().get();
        // Changes the stored request before the screen opens, giving it a provider and status type
        // 2, so the details screen loads it in that form.
        WorkerData.request(1001).addProperty("provider_id", 200);
        WorkerData.request(1001).getAsJsonObject("status").addProperty("type", 2);
        RequesterJobDetailsActivity details = openFromSessions(home, 1001);
        assertEquals("Worker hired", ((Toolbar) details.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aCompletedShiftShowsItsWorkerAndTakesAReviewWithReceipt() throws Exception {
        MainActivity home = RequesterApp.open().get();
        RequesterJobDetailsActivity details = openFromSessions(home, 1002);

        // The hired-worker details open for a result. The worker's name loads asynchronously, so
        // until keeps running the looper until the name appears.
        details.findViewById(R.id.interpreter_hired_details).performClick();
        JobDetailsActivity worker = Robolectric.buildActivity(JobDetailsActivity.class, shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        RequesterApp.until(() -> ((TextView) worker.findViewById(R.id.job_details_provider_name)).getText().length() > 0);
        assertEquals("Walt Worker", ((TextView) worker.findViewById(R.id.job_details_provider_name)).getText().toString());

        details.findViewById(R.id.interpreter_hired_profile).performClick();
        // The profile screen loads its name the same way, and only the start of the name is
        // checked.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        RequesterApp.until(() -> ((TextView) profile.findViewById(R.id.profile_name)).getText().length() > 0);
        assertTrue(((TextView) profile.findViewById(R.id.profile_name)).getText().toString().startsWith("Walt"));

        details.findViewById(R.id.interpreter_hired_review_button).performClick();
        Intent reviewIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        ActivityController<ReviewInterpreterActivity> review = Robolectric.buildActivity(ReviewInterpreterActivity.class, reviewIntent).setup();
        ((RatingBar) review.get().findViewById(R.id.review_client_rating)).setRating(4);
        // Submits a rating of 4, after which the backend reports status type 5 for 1002.
        review.get().findViewById(R.id.review_submit_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, Server.getInstance().getRequestDetails(UserAuth.getAuthToken(RuntimeEnvironment.getApplication()), ModelUtil.getMapBody(1002)).execute().body().createRequest().getStatusType());

        // Hands the review screen's own result code and intent back to the details screen, which
        // responds by starting the receipt.
        shadowOf(details).receiveResult(reviewIntent, shadowOf(review.get()).getResultCode(), shadowOf(review.get()).getResultIntent());
        Intent receiptIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(RequesterReceiptActivity.class.getName(), receiptIntent.getComponent().getClassName());
        RequesterReceiptActivity receipt = Robolectric.buildActivity(RequesterReceiptActivity.class, receiptIntent).setup().get();
        // The receipt repeats the worker's name and the rating of 4 that was just given.
        assertEquals("Walt Worker", ((TextView) receipt.findViewById(R.id.review_provider_name)).getText().toString());
        assertEquals(4f, ((RatingBar) receipt.findViewById(R.id.review_client_rating)).getRating(), 0f);
    }
}
