/*
 * Handles incoming push messages. Intercom pushes go to the Intercom client and nothing else
 * happens. For any other message, a runnable posted to the main thread calls fireEvents to publish
 * EventBus refresh events and calendar changes, then lets NotificationUtil decide whether to
 * alert. If the app is off screen it posts a system notification; otherwise a non-empty message
 * becomes an in-app dialog built from payload fields. Without waiting for that runnable, the
 * calling thread stores a VelvotiaNotification built from the same payload in the history manager.
 * New tokens go to both Intercom and the app server.
 */
package com.velvotia.kellynow.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.SipApplication;
import com.velvotia.serveturelibrary.common.login.LoginPresenter;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.RefreshRequestEvent;
import com.velvotia.serveturelibrary.eventBus.RemoveJobEvent;
import com.velvotia.serveturelibrary.eventBus.provider.UpdateRequestToCalendarEvent;
import com.velvotia.serveturelibrary.model.VelvotiaNotification;
import com.velvotia.serveturelibrary.provider.view.calendar.RequestCalendarController;
import com.velvotia.serveturelibrary.push.NotificationUtil;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.NotificationHistoryManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.serveturelibrary.util.WakeLocker;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.joda.time.DateTime;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class FirebaseMessagingListenerService extends FirebaseMessagingService {
    private static final String TAG = "FIREBASE";
    /**
     * The same client both recognizes Intercom pushes and receives new tokens.
     */
    private final IntercomPushClient intercomPushClient = new IntercomPushClient();
    /**
     * Stores the push history; it is a separate object from the system NotificationManager local
     * used in putUpNotification.
     */
    private final NotificationHistoryManager notificationManager = new NotificationHistoryManager();

    @Override
    public void onNewToken(String s) {
        // Gives Intercom the new token so it can keep delivering its own pushes, and the app
        // server too: only this service receives the messaging events.
        intercomPushClient.sendTokenToIntercom(getApplication(), s);
        LoginPresenter.Companion.sendRegistrationToServer(s);
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The payload is a raw Map, so each value is cast to String where it is read.
        Map rawData = remoteMessage.getData();

        // Returning here keeps Intercom pushes out of the event bus, the dialogs and the stored
        // history.
        if (intercomPushClient.isIntercomPush(rawData)) {
            intercomPushClient.handlePush(getApplication(), rawData);
            return;
        }

        remoteMessage.getFrom();

        for (Object o : rawData.keySet())
            Log.d("PUSH keys: ", o.toString());

        for (Object value : rawData.values())
            Log.d("PUSH values: ", value.toString());

        // onMessageReceived runs on a background thread, so event posting, calendar updates and
        // dialog creation are moved to the main looper.
        Handler handler = new Handler(getMainLooper());
        handler.post(() -> {
            fireEvents(rawData);
            boolean shouldGenerateNotification;
            // The decision to alert is taken before cancelNotification runs on the same payload.
            shouldGenerateNotification = NotificationUtil.showNotification(rawData);
            NotificationUtil.cancelNotification(rawData, this);

            if(shouldGenerateNotification) {
                // A system notification is posted only when the app is off screen. On screen, only
                // a non-empty message produces a dialog; a missing or empty message shows nothing.
                if (shouldShowSystemNotification()) {
                    putUpNotification(rawData);
                }
                else if (shouldShowAlertNotification(rawData)) {
                    String title = (String) rawData.get("title");
                    String message = (String)rawData.get("message");
                    // parseBoolean turns "true" in any letter case into true and every other
                    // string into false.
                    boolean requeuFlag = false;
                    if(rawData.containsKey("requeue_flag"))
                        requeuFlag = Boolean.parseBoolean((String)rawData.get("requeue_flag"));

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("requeue_flag", requeuFlag);

                    if(rawData.containsKey("request_id")) {
                        // The request id is passed to the dialog only for users who are not
                        // requesters.
                        if (!UserAuth.isRequester(this)) {
                            bundle.putString("request_id", (String) rawData.get("request_id"));
                        }
                    }
                    // Job id and instance are added only as a pair.
                    if(rawData.containsKey("job_id") && rawData.containsKey("job_instance")) {
                        bundle.putString("job_id", (String) rawData.get("job_id"));
                        bundle.putString("job_instance", (String) rawData.get("job_instance"));
                    }

                    if (rawData.containsKey("interest_flag"))
                        bundle.putBoolean("interest_flag", Boolean.parseBoolean(((String) rawData.get("interest_flag")).toString()));
                    if (rawData.containsKey("applied"))
                        bundle.putBoolean("applied", Boolean.parseBoolean(((String) rawData.get("applied")).toString()));
                    if (rawData.containsKey("action"))
                        bundle.putString("action", (String) rawData.get("action"));
                    if (rawData.containsKey("action_url"))
                        bundle.putString("action_url", (String) rawData.get("action_url"));
                    if (rawData.containsKey("changed_attributes"))
                        bundle.putString("changed_attributes", (String) rawData.get("changed_attributes"));
                    if (rawData.containsKey("changed_values"))
                        bundle.putString("changed_values", (String) rawData.get("changed_values"));
                    SipApplication.createPushDialog(title, message, bundle);
                }
            }

        });


        // The fields below feed the history record independently of the runnable above.
        String title;
        String message = "";
        String shiftID;
        String jobID = null;
        String jobInstance = null;
        boolean interestFlag = false;
        boolean applied = false;
        String action = null;
        String actionUrl = null;
        String userID = null;

        if(rawData.containsKey("title")) {
            title = (String) rawData.get("title");
        } else {
            title = "";
        }

        // A push carrying only a title, such as "Shift filled", is stored with "Shift filled" as
        // its message.
        if(rawData.containsKey("message")) {
            message = (String) rawData.get("message");
        } else {
            message = title;
        }

        // shiftID defaults to an empty string; the other optional fields default to null or false.
        if (rawData.containsKey("request_id")){
            shiftID = (String)rawData.get("request_id");
        } else{
            shiftID = "";
        }

        if (rawData.containsKey("job_id")){
            jobID = (String)rawData.get("job_id");
        }

        if (rawData.containsKey("job_instance")){
            jobInstance = (String)rawData.get("job_instance");
        }

        if (rawData.containsKey("interest_flag")){
            interestFlag = Boolean.parseBoolean(((String) rawData.get("interest_flag")).toString());
        }

        if (rawData.containsKey("applied")){
            applied = Boolean.parseBoolean(((String) rawData.get("applied")).toString());
        }

        if (rawData.containsKey("action")){
            action = (String)rawData.get("action");
        }

        if (rawData.containsKey("action_url")){
            actionUrl = (String)rawData.get("action_url");
        }
        if(rawData.containsKey("user_id")){
            userID = (String)rawData.get("user_id");
        }


        // The record gets the current timestamp and today's date formatted yyyy-MM-dd. Title is
        // not passed; only the message text is stored.
        VelvotiaNotification velvotiaNotification = new VelvotiaNotification(
                DateTime.now().toString(),
                message,
                "",
                false,
                LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                jobID,
                jobInstance,
                interestFlag,
                applied,
                shiftID,
                action,
                actionUrl,
                userID
        );



        // Every non-Intercom push is recorded, whether or not any notification or dialog was
        // shown.
        notificationManager.insertNotification(velvotiaNotification);


    }

    /**
     * Several branches below can fire for one payload, and each one posts its own all-sessions
     * refresh.
     */
    private void fireEvents(Map rawData) {
        // PARTNERALERT pushes return before any event is posted.
        if (rawData.containsKey("action") && "PARTNERALERT".equals(rawData.get("action"))) {
            //NO PUSH for EVENT.
            return;
        }
        // These three actions also need provider_id as a numeric string in the same payload.
        // Cancellations additionally remove the job from the calendar.
        if (rawData.containsKey("action") &&  (rawData.get("action").equals("ORDERUPDATED") || rawData.get("action").equals("SHIFTCANCELLED") || rawData.get("action").equals("ORDERCANCELLED"))  && rawData.containsKey("job_order_id")) {

            int jobOrderId = Integer.parseInt((String) rawData.get("job_order_id"));
            int providerId = Integer.parseInt((String) rawData.get("provider_id"));
            UpdateRequestToCalendarEvent updateEvent = new UpdateRequestToCalendarEvent(jobOrderId, providerId);
            EventBus.Companion.getInstance().putUpdateRequestToCalendarEvent(updateEvent);
            if(rawData.get("action").equals("SHIFTCANCELLED") || rawData.get("action").equals("ORDERCANCELLED")){
                RequestCalendarController.getInstance().removeJobFromCalendar(jobOrderId, getApplicationContext());
            }
        }
        // Unless the action is PARTNERALERT, every push posts the list built by createEventList.
        ArrayList<RefreshDataEvent> arrRDE = createEventList(rawData);
        EventBus.Companion.getInstance().putRefreshDataEvent(arrRDE);

        if (rawData.containsKey("job_order_id")) {
            // The event is built with 0, and the order id is set on it afterward.
            RefreshRequestEvent refreshRequestEvent = new RefreshRequestEvent(0);
            refreshRequestEvent.setJobOrderId(Integer.valueOf((String) rawData.get("job_order_id")));
            if (rawData.containsKey("action")) {
                refreshRequestEvent.setAction((String) rawData.get("action"));
            }
            EventBus.Companion.getInstance().putRefreshRequestEvent(refreshRequestEvent);

            RefreshDataEvent event = new RefreshDataEvent();
            event.setTypeAllSessions();
            EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(event)));
        }

        // Only an all-digit request_id is used: "482" passes, while "" or "abc" skips this block.
        // The tab-change flag is set only when neither interest_flag nor action is present.
        if (rawData.containsKey("request_id") && ((String) rawData.get("request_id")).matches("\\d+")) {
            RefreshRequestEvent refreshRequestEvent = new RefreshRequestEvent(Integer.valueOf((String) rawData.get("request_id")));
            if (rawData.containsKey("action")) {
                refreshRequestEvent.setAction((String) rawData.get("action"));
            }
            if (!rawData.containsKey("interest_flag") && !rawData.containsKey("action")) {
                refreshRequestEvent.setShouldChangeTab(true);
            }
            EventBus.Companion.getInstance().putRefreshRequestEvent(refreshRequestEvent);

            RefreshDataEvent event = new RefreshDataEvent();
            event.setTypeAllSessions();
            EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(event)));
        }

        if (rawData.containsKey("request_ids")) {
            // The list is split on ", " exactly and trimmed only at its ends, so "12, 15, 20"
            // yields 12, 15 and 20.
            int[] requestIdsArray = ViewUtil.convertIntArray((((String) rawData.get("request_ids")).trim()).split(", "));
            RemoveJobEvent removeJobEvent = new RemoveJobEvent(requestIdsArray);
            removeJobEvent.setUnbundled(true);
            EventBus.Companion.getInstance().putRemoveJobEvent(removeJobEvent);

            RefreshDataEvent event = new RefreshDataEvent();
            event.setTypeAllSessions();
            EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(event)));
        }

        if (rawData.containsKey("request_id_list") && rawData.containsKey("action") && rawData.get("action").equals("REMOVE") ) {
            // Used only with action REMOVE. The first and last characters are dropped, so
            // "[3,4,5]" becomes "3,4,5" and then the ids 3, 4 and 5.
            String requestIdList = (String) rawData.get("request_id_list");
            //Strip the square brackets.
            requestIdList = requestIdList.substring(1, requestIdList.length() - 1);
            int[] requestIdsArray = ViewUtil.convertIntArray((requestIdList).trim().split(","));
            RequestCalendarController.getInstance().removeRequestsFromCalendar(requestIdsArray, getApplicationContext());

            RefreshDataEvent event = new RefreshDataEvent();
            event.setTypeAllSessions();
            EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(event)));
        }
    }

    /**
     * Returns one or two events. With no interest_flag and no action, or with action CANCEL or
     * ASSIGNEDJOB, it returns all sessions. With no interest_flag and action REMOVE or
     * REMOVEJOBORDER, it returns available, then all available interests. With interest_flag
     * exactly "true", it returns my interests for REMOVEINTEREST and all available interests
     * otherwise. Anything else, such as interest_flag "false", returns available.
     */
    private ArrayList<RefreshDataEvent> createEventList(Map rawData) {
        ArrayList<RefreshDataEvent> events = new ArrayList<>();
        RefreshDataEvent event = new RefreshDataEvent();
        if ((!rawData.containsKey("interest_flag") && !rawData.containsKey("action")) ||
                (rawData.containsKey("action") && (rawData.get("action").equals("CANCEL") || rawData.get("action").equals("ASSIGNEDJOB")) )) {
            event.setTypeAllSessions();
        } else if (!rawData.containsKey("interest_flag") && rawData.containsKey("action") && (rawData.get("action").equals("REMOVE") || rawData.get("action").equals("REMOVEJOBORDER"))) {
            // addEvent goes into the list before event, so the available refresh comes first.
            RefreshDataEvent addEvent = new RefreshDataEvent();
            event.setTypeAllAvailableInterests();
            addEvent.setTypeAvailable();
            events.add(addEvent);
        } else if(rawData.containsKey("interest_flag") && rawData.get("interest_flag").equals("true")) {
            if (rawData.containsKey("action") && rawData.get("action").equals("REMOVEINTEREST")) {
                event.setTypeAllMyInterests();
            } else {
                event.setTypeAllAvailableInterests();
            }
        } else {
            event.setTypeAvailable();
        }
        events.add(event);
        return events;
    }

    private void putUpNotification(Map rawData) {
        // Posting is skipped while the stored "silence" time in milliseconds is still in the
        // future. The wake lock is held only around building and posting the notification.
        if (DataManager.longValueWithKey("silence") < System.currentTimeMillis()) {
            WakeLocker.acquire(this);
            Log.d(TAG, "putting up notification");
            Notification notification = NotificationFactory.createNotificationFromFCM(rawData, this);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(getString(R.string.channel_id), "velvotia", importance);
                channel.setDescription("Channel description");
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManager.createNotificationChannel(channel);
            }

            // A request push uses request_id as the notification id, so a later push for the same
            // request replaces it. All other pushes, and those whose request_id is not a number,
            // share id 137 and replace one another.
            if (rawData.containsKey("request_id") && ((String) rawData.get("request_id")).matches("\\d+")) {
                // The id 137 used below is shared by every push without a numeric request_id, so
                // each such push replaces the one before it.
                notificationManager.notify(
                        Integer.parseInt((String) rawData.get("request_id")),
                        notification);
            } else
                notificationManager.notify(137, notification);
            WakeLocker.release();
        }
    }

    /**
     * Only this on-screen check chooses between a system notification and an in-app dialog.
     */
    private boolean shouldShowSystemNotification() { return !DataManager.isOnScreen(); }

    private boolean shouldShowAlertNotification(Map rawData) {
        boolean shouldShowAlertNotification;
        // A message key holding an empty string counts the same as a missing one.
        if (rawData.containsKey("message")) {
            shouldShowAlertNotification = !((String) rawData.get("message")).isEmpty();
        } else {
            shouldShowAlertNotification = false;
        }
        return shouldShowAlertNotification;
    }
}
