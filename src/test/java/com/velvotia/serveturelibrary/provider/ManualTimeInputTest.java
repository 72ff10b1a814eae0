/*
 * Opens ManualTimeInputActivity for request 7, which has a check-in time and two break entries
 * (actions 1 and 2), and sets the check-out time through the real date and time dialogs.
 * Submitting without a check-out time, or with one an hour before check-in, shows a toast and
 * keeps the screen open. A check-out 8 h 30 after check-in shows a total of "08:00", because the
 * 30 minutes of break are left out. Submitting then returns RESULT_OK with 30 break minutes, the
 * unchanged check-in time and one break element.
 */
package com.velvotia.serveturelibrary.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.activity.ManualTimeInputActivity;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Manual check-in / check-out times of a worked shift: both are needed, check-out may not come
 * before check-in, and the breaks are subtracted from the total.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualTimeInputTest {

    /**
     * The two break entries are the ones the later test expects to add up to 30 minutes.
     */
    private static Request activeShift() {
        String json = "{\"request_id\":7,\"status\":{\"type\":1},\"check_in_date\":\"2026-12-17T08:00:00Z\","
                + "\"breaks\":[{\"request_id\":7,\"break_action\":1,\"break_datetime\":\"12172026 1200\"},"
                + "{\"request_id\":7,\"break_action\":2,\"break_datetime\":\"12172026 1230\"}]}";
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(json, Request.class);
    }

    /**
     * Drives the date dialog and then the time dialog that a tap on the check-out field opens. It
     * idles after each step so that the next dialog exists.
     */
    private static void pickCheckOut(ManualTimeInputActivity activity, LocalDateTime time) {
        activity.findViewById(R.id.checkoutValue).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Joda months run from 1 and DatePicker months from 0, so December, which is 12, is passed
        // as 11.
        date.updateDate(time.getYear(), time.getMonthOfYear() - 1, time.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the date opens the time dialog, which is then the latest one.
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(time.getHourOfDay(), time.getMinuteOfHour());
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void checkOutIsRequiredAndMustFollowCheckIn() {
        Request request = activeShift();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManualTimeInputActivity.class).putExtra("request", request);
        ActivityController<ManualTimeInputActivity> controller = Robolectric.buildActivity(ManualTimeInputActivity.class, intent).setup();
        ManualTimeInputActivity activity = controller.get();

        // Nothing has been picked yet, so the first check is that check-out is required.
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("Check-Out date must be filled out", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A check-out one hour before check-in must give the ordering error.
        pickCheckOut(activity, request.getCheckInDateTime().minusHours(1));
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("Check-Out date must be after Check-In date", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void totalTimeLeavesOutTheBreaksAndTheTimesAreReturned() {
        Request request = activeShift();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManualTimeInputActivity.class).putExtra("request", request);
        ManualTimeInputActivity activity = Robolectric.buildActivity(ManualTimeInputActivity.class, intent).setup().get();

        // 8 h 30 minus the 30-minute break gives 8 h 00, shown as "08:00".
        pickCheckOut(activity, request.getCheckInDateTime().plusHours(8).plusMinutes(30));
        assertEquals("08:00", ((TextView) activity.findViewById(R.id.totaltimeValue)).getText().toString());

        activity.findViewById(R.id.submitButton).performClick();
        assertTrue(activity.isFinishing());
        Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        // The break minutes match the 30 taken off the total.
        assertEquals(30, result.getIntExtra("breaks_in_minutes", 0));
        assertEquals(request.getCheckInDateTime(), result.getSerializableExtra("check_in_date"));
        // The two break entries come back as one element of the list.
        assertEquals(1, result.getParcelableArrayListExtra("breaks").size());
    }
}
