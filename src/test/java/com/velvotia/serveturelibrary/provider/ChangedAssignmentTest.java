/*
 * Seeds request 7301, hired for provider 200 with status type 2. It opens a plain
 * AppCompatActivity whose intent carries the request id, as a string, and the change text.
 * AcceptDeclineFragment is then shown as a dialog over it, with a listener that writes "accept
 * <id>" or "decline <id>" into answers. showChange checks that the change text appears at once and
 * that the shift line, loaded from the backend, starts with "Loader". The three tests press the
 * positive button, press the negative button, or recreate the host. After recreation no fragment
 * is left under the tag and answers stays empty.
 */
package com.velvotia.serveturelibrary.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.fragment.AcceptDeclineFragment;
import com.velvotia.stubserver.WorkerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A hired shift was changed (ORDERUPDATED push); the worker sees the shift and the changes,
 * and keeps it or declines it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangedAssignmentTest {

    /**
     * Each listener callback appends here, so answers.get(0) is the first answer given.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * A field, so the rotation test can call recreate on the same controller.
     */
    private ActivityController<AppCompatActivity> hostScreen;

    /**
     * The one-element array lets the helper hand the host back to the caller alongside the
     * returned fragment.
     */
    private AcceptDeclineFragment showChange(AppCompatActivity[] host) {
        Worker.signIn("BOTH");
        WorkerData.addRequest("{\"request_id\":7301,\"requester_id\":100,\"provider_id\":200,\"job_id\":0,\"job_instance\":0,"
                + "\"job_title\":\"Loader\",\"request_date\":\"2026-12-30T14:00:00Z\",\"status\":{\"type\":2},\"when_type\":1,\"breaks\":[]}");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AppCompatActivity.class)
                .putExtra("request_id", "7301").putExtra("changed_attributes", "Start time: 9:00 AM");
        hostScreen = Robolectric.buildActivity(AppCompatActivity.class, push).setup();
        host[0] = hostScreen.get();
        // The theme is set after setup but before the dialog is shown, so the dialog inflates with
        // the app theme.
        host[0].setTheme(com.velvotia.kellynow.R.style.AppTheme_NoActionBar);
        AcceptDeclineFragment fragment = new AcceptDeclineFragment(new AcceptDeclineFragment.OnActionListener() {
            @Override
            public void onDecline(Request request) {
                answers.add("decline " + request.getRequestId());
            }

            @Override
            public void onAccept(Request request) {
                answers.add("accept " + request.getRequestId());
            }
        });
        fragment.show(host[0].getSupportFragmentManager(), "AcceptDeclineFragment");
        // Runs the pending show so that getDialog returns the dialog instead of null.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("Start time: 9:00 AM", ((TextView) dialog.findViewById(R.id.accept_decline_changes)).getText().toString());
        // The shift text arrives after the backend call, unlike the change text, which comes
        // straight from the intent.
        Worker.waitFor(() -> ((TextView) dialog.findViewById(R.id.accept_decline_shift)).getText().toString().startsWith("Loader"));
        return fragment;
    }

    @Test
    public void theWorkerKeepsTheChangedShift() {
        // The positive button is the keep answer, so the listener should get accept for 7301.
        AcceptDeclineFragment fragment = showChange(new AppCompatActivity[1]);
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("accept 7301", answers.get(0));
        // After the answer the dialog is either released (null) or no longer showing.
        assertTrue(fragment.getDialog() == null || !fragment.getDialog().isShowing());
    }

    @Test
    public void theWorkerDeclinesTheChangedShift() {
        // The negative button is the decline answer.
        AcceptDeclineFragment fragment = showChange(new AppCompatActivity[1]);
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("decline 7301", answers.get(0));
    }

    @Test
    public void aRotationWhileTheChangeIsShownClosesItWithoutAnAnswer() {
        showChange(new AppCompatActivity[1]);
        // recreate rebuilds the activity as a rotation would, and the idle lets the fragment
        // manager settle.
        hostScreen.recreate();
        ShadowLooper.idleMainLooper();
        // The new activity's fragment manager has no fragment under the tag used in showChange.
        assertTrue(hostScreen.get().getSupportFragmentManager().findFragmentByTag("AcceptDeclineFragment") == null);
        assertTrue(answers.isEmpty());
    }
}
