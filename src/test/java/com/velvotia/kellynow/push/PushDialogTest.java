/*
 * Follows a push from SipApplication.createPushDialog to the screen its positive button opens.
 * createPushDialog starts PushDialogWrapperActivity, and tapView builds that activity from the
 * started intent. tapView then checks the dialog title, taps the positive button, idles the main
 * looper and returns what the wrapper started. The destination depends on the push action and on
 * user_type in the default preferences, which signIn writes before each tap.
 */
package com.velvotia.kellynow.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvotia.kellynow.SipApplication;
import com.velvotia.kellynow.activity.PushDialogWrapperActivity;
import com.velvotia.kellynow.provider.activity.JobAcceptanceActivity;
import com.velvotia.kellynow.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.kellynow.requester.activity.MainActivity;
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The push dialog (SipApplication.createPushDialog, PushDialogWrapperActivity) and where its
 * button leads, by action and user type.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDialogTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A static flag shared across tests, so it is set true again before each one.
        SipApplication.shouldShowNotification = true;
    }

    private void signIn(int userType) {
        // commit() writes synchronously, so the value is in place before the tap that reads
        // user_type.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("user_type", userType).commit();
    }

    /** Opens the dialog of a push as the application does and taps its positive button. */
    private Intent tapView(String title, Bundle data) {
        SipApplication.createPushDialog(title, "Forklift driver, Friday 9:00 AM", data);
        // The dialog is not shown directly. The push starts PushDialogWrapperActivity, and its
        // intent is taken from the application's queue of started activities.
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        PushDialogWrapperActivity activity = Robolectric.buildActivity(PushDialogWrapperActivity.class, dialogIntent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work the click queued runs before the test checks that the
        // wrapper finished and what it started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The destination is read from the wrapper activity's own started activities, not from the
        // application's.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * job_id and job_instance go in as the strings "5" and "9". The NEWJOB test reads them back as
     * ints 5 and 9, so they are converted on the way to the next screen.
     */
    private static Bundle push(String action, String requestId) {
        Bundle data = new Bundle();
        data.putString("action", action);
        data.putString("request_id", requestId);
        data.putString("job_id", "5");
        data.putString("job_instance", "9");
        data.putBoolean("interest_flag", true);
        data.putBoolean("applied", false);
        return data;
    }

    @Test
    public void newJobOpensJobAcceptanceWithTheJobAndItsFlags() {
        signIn(4);
        Intent next = tapView("New job offered", push("NEWJOB", "57"));

        assertEquals(JobAcceptanceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("job_id", 0));
        assertEquals(9, next.getIntExtra("job_instance", 0));
        assertTrue(next.getBooleanExtra("interest_flag", false));
        assertFalse(SipApplication.boolValueWithKey("IsDisplay"));
    }

    @Test
    public void otherJobActionsOpenTheDetailsScreenOfTheUserType() {
        signIn(4);
        Intent worker = tapView("Shift updated", push("SHIFTUPDATED", "57"));
        assertEquals(ProviderJobDetailsActivity.class.getName(), worker.getComponent().getClassName());
        assertEquals(57, worker.getIntExtra("id_from_notification", 0));

        // The same push with user_type 2 leads to MainActivity instead. The first tap already took
        // its own started intent off the queue.
        signIn(2);
        Intent requester = tapView("Shift updated", push("SHIFTUPDATED", "57"));
        assertEquals(MainActivity.class.getName(), requester.getComponent().getClassName());
    }

    @Test
    public void aJobPushWithAnEmptyRequestIdStillOpensTheDetails() {
        signIn(4);
        Intent worker = tapView("Shift updated", push("SHIFTUPDATED", ""));

        assertEquals(ProviderJobDetailsActivity.class.getName(), worker.getComponent().getClassName());
        // An empty request_id yields 0 rather than the -1 default, so the extra is still put, with
        // the value 0.
        assertEquals(0, worker.getIntExtra("id_from_notification", -1));
    }

    @Test
    public void partnerAlertOpensItsPageInTheWebView() {
        signIn(4);
        Bundle data = new Bundle();
        data.putString("action", "PARTNERALERT");
        // A PARTNERALERT push needs no request or job fields. Its action_url is passed unchanged
        // to the web view screen.
        data.putString("action_url", "http://127.0.0.1/partner-alert");

        Intent next = tapView("Message from your agency", data);

        assertEquals(FlyoverWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/partner-alert", next.getStringExtra("action_url"));
    }

    @Test
    public void aSecondPushWhileTheDialogIsUpIsNotStacked() {
        SipApplication.createPushDialog("First", "one", null);
        // Null data is enough to start the wrapper.
        assertTrue(shadowOf(app).getNextStartedActivity() != null);

        SipApplication.createPushDialog("Second", "two", null);
        // The first wrapper is left unbuilt and unfinished, and a second call made meanwhile
        // starts no further activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
