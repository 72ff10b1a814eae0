/*
 * Turns two kinds of broadcast into check-in or check-out reminders through
 * ReminderHelper.putUpNotification. A proximity broadcast is handled first and returns. Any other
 * intent must carry the bundle, whose status type picks the reminder; other status types show
 * nothing.
 */
package com.velvotia.kellynow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.util.ReminderHelper;

import java.nio.ByteBuffer;

import org.joda.time.DateTime;

/**
 * Fired by ReminderHelper's check-in/out alarm (extras in "bundled_request": status 2 reminds to
 * check in, status 1 to check out) and by its proximity alert at the job location (action
 * "proximity_broadcast", the request id as 4 big-endian bytes): arriving reminds to check in,
 * leaving to check out.
 */
public class TimeLocationBasedCheckInAndOutReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("proximity_broadcast".equals(intent.getAction())) {
            byte[] idBytes = intent.getByteArrayExtra("request_id");
            // getInt needs exactly four bytes, so an array of any other length is ignored rather
            // than read.
            if (idBytes == null || idBytes.length != 4) {
                return;
            }
            // ByteBuffer reads big-endian by default, so bytes 0,0,1,0 give 256.
            int requestId = ByteBuffer.wrap(idBytes).getInt();
            // A missing entering flag reads as false and gives the leaving reminder.
            boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
            ReminderHelper.putUpNotification(requestId,
                    context.getString(entering ? R.string.reminder_check_in_title : R.string.reminder_check_out_title),
                    context.getString(entering ? R.string.reminder_arrived_message : R.string.reminder_left_message),
                    context);
            return;
        }

        Bundle bundle = intent.getBundleExtra("bundled_request");
        if (bundle == null) {
            return;
        }
        // Missing keys read as 0, so a bundle without a status type shows nothing.
        int statusType = bundle.getInt("request_status_type");
        int requestId = bundle.getInt("request_id");
        String position = bundle.getString("request_job_position");
        // The time is formatted in the default time zone, e.g. 9:05 AM.
        String startTime = new DateTime(bundle.getLong("request_date_time_millis")).toString("h:mm a");
        if (statusType == 2) {
            ReminderHelper.putUpNotification(requestId, context.getString(R.string.reminder_check_in_title),
                    context.getString(R.string.reminder_check_in_message, position, startTime), context);
        } else if (statusType == 1) {
            ReminderHelper.putUpNotification(requestId, context.getString(R.string.reminder_check_out_title),
                    context.getString(R.string.reminder_check_out_message, position), context);
        }
    }
}
