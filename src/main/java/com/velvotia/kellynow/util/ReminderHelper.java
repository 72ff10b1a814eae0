/*
 * Schedules and cancels per-request reminders: exact AlarmManager alarms for check-in/check-out
 * and for the pre-shift reminder, plus LocationManager proximity alerts, all delivered as
 * broadcasts. Each reminder is found again by the request id, used as the PendingIntent request
 * code, together with an intent from a matching private builder, so each create and delete pair
 * must build equal intents. The static activeReminderCount is shared by both alarm kinds: setting
 * an alarm under the cap raises it, and a delete that finds a PendingIntent lowers it.
 * putUpNotification posts unless a stored silence time lies in the future.
 */
package com.velvotia.kellynow.util;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.push.NotificationFactory;
import com.velvotia.kellynow.receiver.PreShiftReminderReceiver;
import com.velvotia.kellynow.receiver.TimeLocationBasedCheckInAndOutReminderReceiver;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.Constants;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.WakeLocker;

import java.nio.ByteBuffer;

import org.joda.time.DateTime;

public class ReminderHelper {

    private static final String TAG = "ReminderHelper";

    /**
     * Shared across both alarm kinds and all requests; as a static field it restarts at 0 in each
     * new process.
     */
    public static int activeReminderCount = 0;

    /**
     * Handles only requests with check-in enabled and status type 1 or 2; for any other request
     * nothing happens and an earlier alarm is left in place. An existing reminder is cancelled
     * first and the alarm is then set again with fresh extras, so repeated calls keep one alarm
     * per request.
     */
    public static void createOrUpdateCheckInOutReminder(Request request, Context context) {
        if(request.isCheckInEnabled() && (request.getStatusType() == 2 || request.getStatusType() == 1)) {
            Intent i = createCheckInOutIntentFromRequest(request, context);

            PendingIntent pi;
            PendingIntent afterCheckInAlarmPendingIntent;
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // On Android 12 and later the first lookup returns null when no reminder exists yet.
                // The second creates the PendingIntent or refreshes its extras.
                pi = PendingIntent.getBroadcast(context, request.getRequestId(), i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
                afterCheckInAlarmPendingIntent = PendingIntent.getBroadcast(context, request.getRequestId(), i, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else {
                pi = PendingIntent.getBroadcast(context, request.getRequestId(), i, PendingIntent.FLAG_NO_CREATE);
                afterCheckInAlarmPendingIntent = PendingIntent.getBroadcast(context, request.getRequestId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if(pi != null) { // We already have a reminder for this request.
                // The delete lowers activeReminderCount and the set below raises it again, so
                // updating an existing reminder leaves the count unchanged.
                deleteCheckInOutReminder(request, context);
            }

            long checkInReminderTime = 0;
            if (request.getStatusType() == 2) {
                // Status 2 uses the request start minus the check-in buffer in minutes, e.g. a
                // 10:00 start with buffer 15 gives 9:45.
                checkInReminderTime = request.getLocalRequestDateTime().getMillis() - DataManager.configInfo.getCheckinRadiusBuffer() * 60 * 1000;
            }
            else if (request.getStatusType() == 1) {
                // Status 1 uses the check-in time plus duration plus checkout buffer, all in
                // minutes, e.g. check-in 9:00, duration 120 and buffer 10 give 11:10.
                checkInReminderTime = (request.getLocalCheckInDateTime().getMillis() + (request.getDuration() * 60 * 1000)) + (DataManager.configInfo.getCheckoutRadiusBuffer() * 60 * 1000);
            }

            Log.d(TAG, "Creating or updatating check in check out reminder for: " + request.getRequestId() + " at " + new org.joda.time.DateTime(checkInReminderTime).toString("YYYY-MM-dd HH:mm:ss Z"));

            AlarmManager am;
            am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                // The test runs before the increment, so the count can reach ACTIVE_REMINDER_LIMIT
                // + 1; past that no alarm is set and the caller is not told.
                if(activeReminderCount <= Constants.ACTIVE_REMINDER_LIMIT) { // Cap the number of active reminders.
                    activeReminderCount++;
                    // setExactAndAllowWhileIdle fires at the given time even in Doze; below API 23
                    // plain set is used, which the system may batch from API 19 on.
                    if(Build.VERSION.SDK_INT >= 23)
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, checkInReminderTime, afterCheckInAlarmPendingIntent);
                    else
                        am.set(AlarmManager.RTC_WAKEUP, checkInReminderTime, afterCheckInAlarmPendingIntent);
                }
            }
        }
    }

    /**
     * Cancels the alarm and lowers the count only when a matching PendingIntent is found.
     */
    public static void deleteCheckInOutReminder(Request request, Context context) {
        // Must equal the intent from the create path, because the PendingIntent lookup compares
        // the intent's component and action plus the request code, not its extras.
        Intent i = createCheckInOutIntentFromRequest(request, context);
        PendingIntent showCheckInReminderPendingIntent;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            showCheckInReminderPendingIntent = PendingIntent.getBroadcast(context, request.getRequestId(), i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        }
        else {
            showCheckInReminderPendingIntent = PendingIntent.getBroadcast(context, request.getRequestId(), i, PendingIntent.FLAG_NO_CREATE);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(am != null && showCheckInReminderPendingIntent != null) {
            activeReminderCount--;
            am.cancel(showCheckInReminderPendingIntent);
        }
    }

    /**
     * The target class and absent action, together with the request code, identify this
     * PendingIntent; the nested "bundled_request" bundle carries status type, id, start millis,
     * LatLng and job position to the receiver.
     */
    private static Intent createCheckInOutIntentFromRequest(Request request, Context context) {
        Intent i = new Intent(context, TimeLocationBasedCheckInAndOutReminderReceiver.class);

        Bundle b = new Bundle();
        b.putInt("request_status_type", request.getStatusType());
        b.putInt("request_id", request.getRequestId());
        b.putLong("request_date_time_millis", request.getLocalRequestDateTime().getMillis());
        b.putParcelable("request_lat_long", request.getLatLng());
        b.putString("request_job_position", request.getJobPosition());

        i.putExtra("bundled_request", b);

        return i;
    }

    /**
     * Registers a proximity alert with the check-in radius around the request's LatLng, delivered
     * to the same receiver as the check-in alarm but with action "proximity_broadcast". Nothing is
     * registered unless fine or coarse location permission is granted.
     */
    public static void setProximityAlert(Request request, Context context) {
        Intent pai = createProximityAlertIntentFromRequest(request, context);
        PendingIntent alarmPendingIntent;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            alarmPendingIntent = PendingIntent.getBroadcast(context, request.getRequestId(), pai, PendingIntent.FLAG_MUTABLE);
        }
        else {
            alarmPendingIntent = PendingIntent.getBroadcast(context, request.getRequestId(), pai, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LatLng location = request.getLatLng();
        long expiration = request.getLocalRequestDateTime().getMillis() + 3600000L;
        int checkinRadius = DataManager.configInfo.getCheckinRadius();
        // A configured radius of -1 falls back to PROXIMITY_ALERT_DEFAULT_RADIUS; any other value,
        // 0 included, is passed on as metres.
        if(checkinRadius == -1) {
            checkinRadius = Constants.PROXIMITY_ALERT_DEFAULT_RADIUS;
        }
        if(lm != null) {
            lm.addProximityAlert(location.latitude, location.longitude, checkinRadius, expiration, alarmPendingIntent);
        }
    }

    /**
     * Builds the PendingIntent from the same intent and flags as setProximityAlert and hands it to
     * removeProximityAlert; unlike the set path, no permission check is made.
     */
    public static void deleteProximityAlert(Request request, Context context) {
        Intent pai = createProximityAlertIntentFromRequest(request, context);
        PendingIntent alarmPendingIntent;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            alarmPendingIntent = PendingIntent.getBroadcast(context, request.getRequestId(), pai, PendingIntent.FLAG_MUTABLE);
        }
        else {
            alarmPendingIntent = PendingIntent.getBroadcast(context, request.getRequestId(), pai, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(lm != null) {
            lm.removeProximityAlert(alarmPendingIntent);
        }
    }

    /**
     * The id travels as a 4-byte big-endian array, e.g. 258 becomes {0, 0, 1, 2}. The action keeps
     * this intent from matching the check-in intent, which has the same receiver and request code.
     */
    private static Intent createProximityAlertIntentFromRequest(Request request, Context context) {
        Intent i = new Intent(context, TimeLocationBasedCheckInAndOutReminderReceiver.class);

        i.putExtra("request_id", ByteBuffer.allocate(4).putInt(request.getRequestId()).array());
        i.setAction("proximity_broadcast");

        return i;
    }

    /**
     * Schedules only when pre-shift reminders are enabled (default true), status type is 2 and the
     * shift starts further away than the configured offset; otherwise it returns without touching
     * an existing alarm.
     */
    public static void createOrUpdatePreShiftReminder(Request request, Context context) {
        long millisTillShiftStart = request.getLocalRequestDateTime().getMillis() - System.currentTimeMillis();
        long preShiftReminderOffsetMillis = DataManager.integerValueWithKey("pre_shift_reminder_minutes") * 60 * 1000;

        if(DataManager.boolValueWithKey("pre_shift_reminder_enabled", true) && request.getStatusType() == 2 && millisTillShiftStart > preShiftReminderOffsetMillis) {
            Intent i = createPreShiftReminderIntentFromRequest(request, context);

            PendingIntent pi;
            PendingIntent afterCheckInAlarmPendingIntent;
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                pi = PendingIntent.getBroadcast(context, request.getRequestId(), i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
                afterCheckInAlarmPendingIntent = PendingIntent.getBroadcast(context, request.getRequestId(), i, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else {
                pi = PendingIntent.getBroadcast(context, request.getRequestId(), i, PendingIntent.FLAG_NO_CREATE);
                afterCheckInAlarmPendingIntent = PendingIntent.getBroadcast(context, request.getRequestId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if(pi != null) { // We already have a reminder for this request.
                // As with check-in reminders, cancel-then-set leaves activeReminderCount unchanged
                // on an update; the PreShiftReminderReceiver target keeps these PendingIntents
                // apart from the check-in ones despite the shared request code.
                deletePreShiftReminder(request, context);
            }

            // Shift start minus the offset, e.g. 14:00 with a 30 minute offset gives 13:30.
            long preShiftReminderTime = request.getLocalRequestDateTime().getMillis() - preShiftReminderOffsetMillis;
            // The guard above already requires this to be in the future, but the clock is read
            // again; returning here after the delete leaves the request without a pre-shift alarm.
            if(preShiftReminderTime  < DateTime.now().getMillis()) {
                return;
            }

            Log.d(TAG, "Creating or updating pre-shift reminder reminder for: " + request.getRequestId() + " at " + new org.joda.time.DateTime(preShiftReminderTime).toString("YYYY-MM-dd HH:mm:ss Z"));

            AlarmManager am;
            am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                // Same shared cap as the check-in alarms, so check-in alarms can use up room for
                // pre-shift ones.
                if(activeReminderCount <= Constants.ACTIVE_REMINDER_LIMIT) { // Cap the number of active reminders.
                    activeReminderCount++;
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, preShiftReminderTime, afterCheckInAlarmPendingIntent);
                    else
                        am.set(AlarmManager.RTC_WAKEUP, preShiftReminderTime, afterCheckInAlarmPendingIntent);
                }
            }
        }
    }

    /**
     * Counterpart of deleteCheckInOutReminder for the pre-shift intent: cancels and lowers
     * activeReminderCount only when a matching PendingIntent exists.
     */
    public static void deletePreShiftReminder(Request request, Context context) {
        Intent i = createPreShiftReminderIntentFromRequest(request, context);
        PendingIntent showCheckInReminderPendingIntent;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            showCheckInReminderPendingIntent = PendingIntent.getBroadcast(context, request.getRequestId(), i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        } else {
            showCheckInReminderPendingIntent = PendingIntent.getBroadcast(context, request.getRequestId(), i, PendingIntent.FLAG_NO_CREATE);

        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(am != null && showCheckInReminderPendingIntent != null) {
            Log.d(TAG, "Deleting pre-shift reminder reminder for: " + request.getRequestId());
            activeReminderCount--;
            am.cancel(showCheckInReminderPendingIntent);
        }
    }

    /**
     * Action "simple_reminder_action" and the PreShiftReminderReceiver target identify this
     * intent; the whole Request is parcelled into the "bundled_request" bundle, while a true flag
     * keyed by the start_reminder string resource sits directly on the intent.
     */
    private static Intent createPreShiftReminderIntentFromRequest(Request request, Context context) {
        Intent intent = new Intent(context, PreShiftReminderReceiver.class);

        Bundle b = new Bundle();
        intent.putExtra(context.getString(R.string.start_reminder), true);
        intent.setAction("simple_reminder_action");
        b.putParcelable("request", request);
        intent.putExtra("bundled_request", b);

        return intent;
    }

    /**
     * Posts only when the stored "silence" epoch-millis time is already past, e.g. a value one
     * hour ahead suppresses every call for that hour. A wake lock is held while the notification
     * is built and posted.
     */
    public static void putUpNotification(int id, String title, String body, Context context) {
        if(DataManager.longValueWithKey("silence") < System.currentTimeMillis()) {
            WakeLocker.acquire(context);
            Notification notification = NotificationFactory.createNotification(id, title, body, context);
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // From Android 8 a channel is required; creating one again with an existing id
                // only updates its name and description, so repeating it on every call adds no
                // channels.
                NotificationChannel notificationChannel = new NotificationChannel(context.getString(R.string.channel_id), "velvotia", importance);
                notificationChannel.setDescription("Channel description");
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(id , notification);
            WakeLocker.release();
        }
    }


}
