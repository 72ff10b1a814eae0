/*
 * Sends RemoteMessage bundles into FirebaseMessagingListenerService.onMessageReceived and checks
 * what follows: events on the shared EventBus, notifications keyed by request id, started
 * activities and NotificationHistoryManager's stored list. DataManager's on-screen count decides
 * whether a push becomes a notification or the push dialog. For that reason setUp drains the
 * count, and the dialog test builds a resumed activity first. The silence timestamp suppresses
 * display but not the history. The token test works against LocalBackend outside test mode and
 * polls WorkerData for the stored token.
 */
package com.velvotia.kellynow.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.velvotia.kellynow.SipApplication;
import com.velvotia.kellynow.activity.PushDialogWrapperActivity;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshRequestEvent;
import com.velvotia.serveturelibrary.eventBus.RemoveJobEvent;
import com.velvotia.serveturelibrary.model.VelvotiaNotification;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.NotificationHistoryManager;
import com.velvotia.stubserver.LocalBackend;
import com.velvotia.stubserver.WorkerData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A push handed to the messaging service as the host delivers it; events on the bus,
 * a notification off screen (unless silenced) or the push dialog on screen, the history kept.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    /**
     * Created through setupService, so its onCreate has run before any message is delivered.
     */
    private FirebaseMessagingListenerService service;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A worker is signed in.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("user_type", 4).commit();
        // No screen of the app is in front (others' tests may leave one counted).
        while (DataManager.isOnScreen()) DataManager.decreaseStackCount();
        // A static flag, set true again so that no earlier test can leave it off.
        SipApplication.shouldShowNotification = true;
        service = Robolectric.setupService(FirebaseMessagingListenerService.class);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Arguments alternate key and value, so the count must be even. After delivery the main looper
     * is idled so that posted event and notification work finishes before the caller checks.
     */
    private void deliver(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void deliverJobOffer() {
        // Every value is a string, as a push carries it. Request 57 is also the notification id
        // the tests look up.
        deliver("title", "New job offered", "message", "Forklift driver, Friday 9:00 AM",
                "action", "NEWJOB", "request_id", "57", "job_id", "5", "job_instance", "9", "interest_flag", "false");
    }

    @Test
    public void jobOfferOffScreenRefreshesShowsANotificationAndIsKeptInTheHistory() {
        List<RefreshRequestEvent> refreshed = new ArrayList<>();
        // Subscribing before delivery collects each RefreshRequestEvent. The first event carries
        // the request id parsed from the "57" string.
        EventBus.Companion.getInstance().getRefreshRequestEvent().subscribe(refreshed::add);

        deliverJobOffer();

        assertEquals(57, refreshed.get(0).getRequestId());
        assertEquals("NEWJOB", refreshed.get(0).getAction());
        Notification shown = shadowOf(notificationManager).getNotification(57);
        assertEquals("New job offered", shown.extras.getString(Notification.EXTRA_TITLE));
        // Robolectric keeps the intent a PendingIntent was built from, so the notification's tap
        // target can be checked.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(57, opened.getIntExtra("id_from_notification", -1));
        assertEquals("NEWJOB", opened.getStringExtra("action"));
        // A freshly made NotificationHistoryManager reads the entry, so the history is stored
        // outside any single manager instance.
        List<VelvotiaNotification> history = new NotificationHistoryManager().getAllNotification();
        assertEquals(1, history.size());
        assertEquals("57", history.get(0).getRequestId());
        assertEquals("Forklift driver, Friday 9:00 AM", history.get(0).getMessage());
    }

    @Test
    public void newTokenReachesTheBackend() throws Exception {
        LocalBackend.ensureStarted();
        // LocalBackend is started and test mode turned off so that server calls go to it.
        // logIn(false) signs the worker in before the token arrives.
        Server.setTestMode(false);
        Worker.logIn(false);

        service.onNewToken("fcm-token-1");

        // The upload is asynchronous. The loop polls every 20 ms for up to 10 s, idling the main
        // looper so callbacks can run, and the final assert reports the last value on a timeout.
        long end = System.currentTimeMillis() + 10_000;
        while (!"fcm-token-1".equals(pushTokenOnTheBackend()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("fcm-token-1", pushTokenOnTheBackend());
    }

    private static String pushTokenOnTheBackend() {
        // Reads user 200's record and returns null while push_token has not been stored yet.
        return WorkerData.user(200).has("push_token") ? WorkerData.user(200).get("push_token").getAsString() : null;
    }

    @Test
    public void silencedPushShowsNothingButIsKeptInTheHistory() {
        // The silence value is a time in millis; one hour ahead keeps it active for the whole
        // test.
        DataManager.putLongValueWithKey("silence", System.currentTimeMillis() + 60 * 60 * 1000);

        deliverJobOffer();

        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertEquals(1, new NotificationHistoryManager().getAllNotification().size());
    }

    @Test
    public void removalPushTakesDownTheNotificationsOfTheRemovedShiftsAndIsNotKept() {
        // A first offer puts up notification 57 and one history entry for the removal to act on.
        deliverJobOffer();
        List<RemoveJobEvent> removed = new ArrayList<>();
        EventBus.Companion.getInstance().getRemoveJobEvent().subscribe(removed::add);

        // request_ids is a comma list with a space, read as the ints 57 and 58. Only 57 has a
        // notification, and the removal adds no history entry, so the count stays 1.
        deliver("title", "Shifts removed", "action", "REMOVE", "request_ids", "57, 58");

        assertArrayEquals(new int[]{57, 58}, removed.get(0).getRequestId());
        assertNull(shadowOf(notificationManager).getNotification(57));
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertEquals(1, new NotificationHistoryManager().getAllNotification().size());
    }

    @Test
    public void onScreenThePushOpensTheDialogInsteadOfANotification() {
        // A resumed activity counts as on screen, which sends the push down the dialog path.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();

        deliverJobOffer();

        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        // Other tests' late server answers may have started a screen of their own first.
        Intent dialog;
        // Skips started activities until the wrapper's intent turns up. If none was started the
        // loop ends at null, which assertNotNull then reports.
        do {
            dialog = shadowOf(app).getNextStartedActivity();
        } while (dialog != null && !PushDialogWrapperActivity.class.getName().equals(dialog.getComponent().getClassName()));
        assertNotNull(dialog);
        assertEquals("New job offered", dialog.getStringExtra("title"));
        assertEquals("57", dialog.getStringExtra("request_id"));
        assertEquals("NEWJOB", dialog.getStringExtra("action"));

        // Leaving the app: the next push is a notification again.
        screen.pause().stop();
        // Once the screen is paused and stopped, the same offer comes back as notification 57.
        deliverJobOffer();
        assertEquals("New job offered", shadowOf(notificationManager).getNotification(57).extras.getString(Notification.EXTRA_TITLE));
    }
}
