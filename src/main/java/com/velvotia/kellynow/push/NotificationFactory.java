/*
 * Turns push data and reminder ids into notifications whose tap starts the app with that data as
 * extras. createNotificationFromFCM and createNotification both gather their values into a string
 * map. createIntent turns that map into the launch intent, and build wraps the intent in a
 * PendingIntent keyed by a request code taken from the request id.
 */
package com.velvotia.kellynow.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.velvotia.kellynow.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the system notifications of pushes and reminders, and the intent that opening one (or a
 * deep link) starts: the app's launch screen carrying what the push or link names. The launch
 * screen hands these extras on to the main screen, which opens the request, job or page.
 */
public class NotificationFactory {

    public static Intent createIntent(Map<String, String> params, Context context) {
        // The package's launch intent is used; without one, a bare ACTION_MAIN limited to this
        // package stands in.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        // NEW_TASK lets the intent start from a non-activity context such as a notification;
        // CLEAR_TOP drops screens above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_from_push", true);
        String requestId = params.get("request_id");
        if (requestId != null) {
            try {
                // The value is trimmed and parsed, so " 42 " becomes the int 42; a value that is
                // not a number leaves the extra out.
                intent.putExtra("id_from_notification", Integer.parseInt(requestId.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        // Boolean.parseBoolean is true only for "true" in any case, so any other text gives false;
        // a missing key adds no extra.
        if (params.containsKey("interest_flag"))
            intent.putExtra("interest_flag", Boolean.parseBoolean(params.get("interest_flag")));
        if (params.containsKey("applied"))
            intent.putExtra("applied", Boolean.parseBoolean(params.get("applied")));
        // These are copied as text, so job_id and job_instance reach the screen as strings.
        for (String key : new String[]{"action", "action_url", "title", "message", "job_id", "job_instance", "mkt_id",
                "changed_attributes", "changed_values"}) {
            if (params.get(key) != null) {
                intent.putExtra(key, params.get(key));
            }
        }
        return intent;
    }

    public static Notification createNotificationFromFCM(Map rawData, Context context) {
        Map<String, String> params = new HashMap<>();
        // Keys and values of any type are turned into strings; null values stay null.
        for (Object key : rawData.keySet()) {
            Object value = rawData.get(key);
            params.put(String.valueOf(key), value == null ? null : value.toString());
        }
        String title = params.get("title") != null ? params.get("title") : context.getString(R.string.app_name);
        String message = params.get("message") != null ? params.get("message") : "";
        // The same request id always gives the same code, so a newer push for that request hands
        // its extras to that request's pending intent. Pushes without an id all share one code.
        int id = params.get("request_id") != null ? params.get("request_id").hashCode() : 137;
        return build(id, title, message, createIntent(params, context), context);
    }

    /**
     * A reminder for the request whose id is given; opening it shows that request.
     */
    public static Notification createNotification(int id, String title, String body, Context context) {
        Map<String, String> params = new HashMap<>();
        // The id goes in as text and createIntent parses it back; e.g. 42 becomes "42" and then
        // the int 42.
        params.put("request_id", String.valueOf(id));
        return build(id, title, body, createIntent(params, context), context);
    }

    private static Notification build(int requestCode, String title, String body, Intent intent, Context context) {
        // FLAG_UPDATE_CURRENT puts the new extras into a matching existing PendingIntent;
        // FLAG_IMMUTABLE stops later senders from changing them.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // BigTextStyle lets the whole body show when the notification is expanded; auto-cancel
        // removes the notification once it is tapped.
        return new NotificationCompat.Builder(context, context.getString(R.string.channel_id))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
    }
}
