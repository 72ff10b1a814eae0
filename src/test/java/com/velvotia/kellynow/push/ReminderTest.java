/*
 * Checks reminder scheduling in ReminderHelper and the receivers that alarms and proximity alerts
 * fire into, with DataManager settings written before each call. Shifts come from shift(), which
 * fills a Request through Gson from JSON with snake_case names and a start in UTC. A scheduled
 * alarm is checked by its trigger time. Its PendingIntent is then sent and the main looper idled,
 * so the receiver can post a notification keyed by request id. The last test reaches
 * ReminderHelper through EventBus events and keeps resending until SipApplication's subscriber
 * reacts.
 */
package com.velvotia.kellynow.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.velvotia.kellynow.receiver.TimeLocationBasedCheckInAndOutReminderReceiver;
import com.velvotia.kellynow.util.ReminderHelper;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.provider.AddReminderEvent;
import com.velvotia.serveturelibrary.eventBus.provider.SessionsUpdatedEvent;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.util.DataManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Reminders set with AlarmManager and proximity alerts, fired into their receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private Context context;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Initialized with the test context each time, because every setting below is written
        // through DataManager.
        DataManager.Initialize(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Request shift(int id, int statusType, DateTime start) {
        // The start is written in UTC using Joda's ISO string, so request_date names the same
        // instant whatever the default zone is.
        String json = "{\"request_id\":" + id + ",\"status\":{\"type\":" + statusType + "},\"job_title\":\"Forklift driver\","
                + "\"is_check_in_enabled\":true,\"request_date\":\"" + start.withZone(DateTimeZone.UTC) + "\"}";
        // LOWER_CASE_WITH_UNDERSCORES maps request_id, job_title and the other keys onto Request's
        // camelCase fields.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(json, Request.class);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    @Test
    public void preShiftReminderIsSetAheadByTheChosenMinutesAndFiringItShowsTheShift() throws Exception {
        DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", 60);
        // Millis are dropped so the expected trigger can be compared exactly. With 60 minutes, a
        // start two hours ahead gives a trigger one hour from now.
        DateTime start = DateTime.now().plusHours(2).withMillisOfSecond(0);

        ReminderHelper.createOrUpdatePreShiftReminder(shift(41, 2, start), context);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(start.minusMinutes(60).getMillis(), alarm.getTriggerAtMs());

        // Sends the alarm's PendingIntent as AlarmManager would at trigger time. Idling the looper
        // then lets the receiver post notification 41.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(notificationManager).getNotification(41);
        assertEquals("Upcoming shift", shown.extras.getString(Notification.EXTRA_TITLE));
        // Only the start of the text is checked, because the time it shows depends on the clock
        // and the zone.
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Forklift driver starts at"));
    }

    @Test
    public void preShiftReminderIsNotSetWhenTheShiftIsCloserThanTheOffsetOrRemindersAreOff() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", 60);
        // A shift 30 minutes away falls inside the 60-minute offset, so its reminder time has
        // already passed and no alarm is set.
        ReminderHelper.createOrUpdatePreShiftReminder(shift(42, 2, DateTime.now().plusMinutes(30)), context);
        assertNull(alarms.getNextScheduledAlarm());

        // With reminders then disabled, even a shift three hours ahead gets no alarm.
        DataManager.putBoolValueWithKey("pre_shift_reminder_enabled", false);
        ReminderHelper.createOrUpdatePreShiftReminder(shift(43, 2, DateTime.now().plusHours(3)), context);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void proximityAlertCarriesTheRequestIdAsBytesAndArrivingRemindsToCheckIn() {
        Intent alert = new Intent(context, TimeLocationBasedCheckInAndOutReminderReceiver.class)
                .setAction("proximity_broadcast")
                .putExtra("request_id", ByteBuffer.allocate(4).putInt(258).array())
                .putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);

        // Sent with the proximity_broadcast action and KEY_PROXIMITY_ENTERING true, the arrival
        // case that yields the check-in reminder.
        context.sendBroadcast(alert);
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(notificationManager).getNotification(258);
        assertEquals("Time to check in", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void noReminderIsShownWhileSilenced() {
        DataManager.putLongValueWithKey("silence", System.currentTimeMillis() + 30 * 60 * 1000);

        // Silence half an hour ahead suppresses even a direct putUpNotification call.
        ReminderHelper.putUpNotification(44, "Upcoming shift", "Forklift driver starts at 9:00 AM.", context);

        assertTrue(notifications().isEmpty());
    }

    @Test
    public void refreshedShiftsGetTheirRemindersAndTurningThemOffTakesThemAway() throws Exception {
        DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", 60);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The worker's settings, as the start saves them from the initial data.
        DataManager.configInfo = new ConfigInfo();

        // SipApplication subscribes on a background thread: the refresh is sent again until it is heard.
        long end = System.currentTimeMillis() + 10_000;
        // Stops once two alarms exist or after 10 s. Each pass posts a fresh SessionsUpdatedEvent
        // for shift 45 two hours ahead, idles the looper and sleeps 50 ms so the background
        // subscriber can catch up.
        while (alarms.getScheduledAlarms().size() < 2 && System.currentTimeMillis() < end) {
            EventBus.Companion.getInstance().putSessionUpdatedEvent(
                    new SessionsUpdatedEvent(Collections.singletonList(shift(45, 2, DateTime.now().plusHours(2)))));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The check-in reminder and the pre-shift reminder.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // What the settings screen does when the switch is turned off.
        DataManager.putBoolValueWithKey("pre_shift_reminder_enabled", false);
        // AddReminderEvent(false), sent after the setting is saved, makes the pre-shift alarm go
        // away and leaves the one other alarm.
        EventBus.Companion.getInstance().putAddReminderEvent(new AddReminderEvent(false));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
