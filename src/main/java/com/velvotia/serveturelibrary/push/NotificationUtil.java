package com.velvotia.serveturelibrary.push;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Map;

/**
 * Rules for the system notifications of a push. A push that only removes jobs or shifts
 * (action REMOVE or REMOVEJOBORDER) puts up nothing and takes down the notifications of the
 * requests it removes; those notifications carry the request id as their id.
 */
public class NotificationUtil {

    public static boolean showNotification(Map data) {
        return !isRemoval(data);
    }

    public static void cancelNotification(Map data, Context context) {
        if (!isRemoval(data)) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        for (String key : new String[]{"request_id", "request_ids", "request_id_list"}) {
            Object value = data.get(key);
            if (value == null) continue;
            // "12", "12, 15" and "[12,15]" are all read as lists of ids.
            for (String id : value.toString().replace("[", "").replace("]", "").split(",")) {
                try {
                    manager.cancel(Integer.parseInt(id.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    private static boolean isRemoval(Map data) {
        Object action = data.get("action");
        return "REMOVE".equals(action) || "REMOVEJOBORDER".equals(action);
    }
}
