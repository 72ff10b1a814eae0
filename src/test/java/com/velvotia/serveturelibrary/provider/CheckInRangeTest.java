/*
 * Opens RangeConfirmationActivity for request 5 at Main Warehouse, 850.4 away, after setting
 * checkin_gps_warning in DataManager's config info. With "WARNING" the message shows the distance
 * in whole metres, and the confirm button finishes the activity with RESULT_OK. With "BLOCK" the
 * confirm button is GONE, and the cancel button gives RESULT_CANCELED.
 */
package com.velvotia.serveturelibrary.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.requester.activity.RangeConfirmationActivity;
import com.velvotia.serveturelibrary.util.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checking in away from the shift; with the GPS warning setting the worker may confirm, with
 * any other setting the check in is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInRangeTest {

    /**
     * The naming policy maps camelCase model fields to the snake_case keys in the JSON literals.
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * The warning setting is the only input that differs between the two tests.
     */
    private static RangeConfirmationActivity open(String gpsWarning) {
        DataManager.Initialize(RuntimeEnvironment.getApplication());
        // The config info is assigned after Initialize, and the activity reads it on setup.
        DataManager.configInfo = GSON.fromJson("{\"checkin_gps_warning\":\"" + gpsWarning + "\"}", ConfigInfo.class);
        Request shift = GSON.fromJson("{\"request_id\":5,\"location\":\"Main Warehouse\"}", Request.class);
        // The activity gets a distance of 850.4 along with the shift itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RangeConfirmationActivity.class)
                .putExtra("distance", 850.4).putExtra("request", shift);
        return Robolectric.buildActivity(RangeConfirmationActivity.class, intent).setup().get();
    }

    @Test
    public void withTheWarningSettingTheWorkerMayCheckInAnyway() {
        RangeConfirmationActivity activity = open("WARNING");
        // The distance of 850.4 shows as 850 in the message.
        assertEquals("You are 850 m from Main Warehouse.", ((TextView) activity.findViewById(R.id.range_message)).getText().toString());

        activity.findViewById(R.id.range_confirm).performClick();
        // Confirming finishes the activity at once, and no wait is needed.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void otherwiseCheckingInOutOfRangeIsRefused() {
        RangeConfirmationActivity activity = open("BLOCK");
        assertEquals(View.GONE, activity.findViewById(R.id.range_confirm).getVisibility());

        activity.findViewById(R.id.range_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
