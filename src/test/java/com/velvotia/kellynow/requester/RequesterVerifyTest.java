/*
 * Checks the verify tab of the requester home: listing the shifts for the seeded selection,
 * verifying and unverifying a shift from its row, and editing a shift's break, opening its
 * worker's card and verifying it from the details screen. Each test opens the home, moves the
 * pager to page 2, and idles past the tab's delayed load before reading the fragment's views.
 * buttons lays the list out and reads each row's button text, which is how the tests follow each
 * shift's state.
 */
package com.velvotia.kellynow.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.requester.activity.MainActivity;
import com.velvotia.kellynow.requester.fragment.MainVerifyFragment;

import android.content.Intent;
import android.widget.TimePicker;

import com.velvotia.kellynow.requester.activity.MainVerifyDetailsActivity;
import com.velvotia.serveturelibrary.requester.activity.WorkerProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import java.util.concurrent.TimeUnit;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class RequesterVerifyTest {

    /** Lays the list out and gives the text of each row's verify button, by worker. */
    static String buttons(RecyclerView list) {
        // Idles first so pending updates reach the list, and the measure and layout then create
        // the row children read below. Only laid-out rows count, joined by single spaces, so two
        // unverified rows give Verify Verify.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(((Button) list.getChildAt(i).findViewById(R.id.btn_verify_shift)).getText()).append(' ');
        }
        return text.toString().trim();
    }

    @After
    public void close() throws Exception {
        RequesterApp.close();
    }

    @Test
    public void verifyAShiftThenTakeItBack() throws Exception {
        MainActivity activity = RequesterApp.open().get();
        ((ViewPager) activity.findViewById(R.id.main_view_pager)).setCurrentItem(2);
        MainVerifyFragment verify = activity.getPagerAdapter().getMainVerifyFragment();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The summary line holds the job title, the date range and the shift count taken from the
        // seeded data.
        assertEquals("Warehouse associate\n2026-12-10 - 2026-12-11\n1 2 Shifts", ((TextView) verify.requireView().findViewById(R.id.tv_selection)).getText().toString());
        RecyclerView list = verify.requireView().findViewById(R.id.list_shifts);
        assertEquals("Verify Verify", buttons(list));

        // Verifying needs no confirmation: the row's button turns to Unverify and the verified
        // count goes to 1.
        list.getChildAt(0).findViewById(R.id.btn_verify_shift).performClick();
        assertEquals("Unverify Verify", buttons(list));
        assertEquals("1", ((TextView) verify.requireView().findViewById(R.id.tv_verified)).getText().toString());

        // Unverifying the same row asks first, and confirming puts both rows back to Verify.
        list.getChildAt(0).findViewById(R.id.btn_verify_shift).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Verify Verify", buttons(list));
    }

    @Test
    public void editABreakOpenTheWorkerCardAndVerify() throws Exception {
        ActivityController<MainActivity> home = RequesterApp.open();
        MainActivity activity = home.get();
        ((ViewPager) activity.findViewById(R.id.main_view_pager)).setCurrentItem(2);
        MainVerifyFragment verify = activity.getPagerAdapter().getMainVerifyFragment();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        RecyclerView list = verify.requireView().findViewById(R.id.list_shifts);
        // Called for its layout step, so the list has a first child to tap.
        buttons(list);
        list.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        MainVerifyDetailsActivity details = Robolectric.buildActivity(MainVerifyDetailsActivity.class, started).setup().get();

        // The break cell opens a dialog with a time picker. The test sets 0 hours 30 minutes and
        // accepts it.
        details.findViewById(R.id.container_break).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker time = picker.findViewById(R.id.break_time_picker);
        time.setHour(0);
        time.setMinute(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0 hrs : 30 mins", ((TextView) details.findViewById(R.id.container_break).findViewById(R.id.tv_cell_value)).getText().toString());

        // The profile image opens the worker card. Its name loads asynchronously, hence the
        // polling with until.
        details.findViewById(R.id.iv_profile).performClick();
        Intent card = shadowOf(details).getNextStartedActivity();
        WorkerProfileActivity worker = Robolectric.buildActivity(WorkerProfileActivity.class, card).setup().get();
        TextView name = worker.findViewById(R.id.tv_worker_name);
        RequesterApp.until(() -> name.getText().length() > 0);
        assertEquals("Walt Worker", name.getText().toString());

        // Verifying from the details screen closes it. Pausing and resuming the home then reloads
        // the list, which shows the first row verified.
        details.findViewById(R.id.btn_verify).performClick();
        assertTrue(details.isFinishing());
        home.pause().resume();
        assertEquals("Unverify Verify", buttons(list));
    }
}
