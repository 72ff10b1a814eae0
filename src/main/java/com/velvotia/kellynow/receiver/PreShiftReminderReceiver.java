package com.velvotia.kellynow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.util.ReminderHelper;
import com.velvotia.serveturelibrary.model.Request;

/**
 * Fired by the pre-shift alarm that ReminderHelper sets: shows the reminder of the shift that the
 * alarm carries (the whole Request, parcelled in "bundled_request").
 */
public class PreShiftReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("bundled_request");
        if (bundle == null || !intent.getBooleanExtra(context.getString(R.string.start_reminder), false)) {
            return;
        }
        bundle.setClassLoader(Request.class.getClassLoader());
        Request request = bundle.getParcelable("request");
        if (request == null) {
            return;
        }
        ReminderHelper.putUpNotification(request.getRequestId(),
                context.getString(R.string.reminder_pre_shift_title),
                context.getString(R.string.reminder_pre_shift_message, request.getJobPosition(), request.getRequestTime()),
                context);
    }
}
