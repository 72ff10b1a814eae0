package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Records analytics events and user properties. The build has no analytics backend, so both go
 * to the log under the tag "FirebaseEvent".
 */
public class FirebaseEventLogger {
    private static final String TAG = "FirebaseEvent";

    public static void logEvent(Context context, String name, Bundle params) {
        Log.i(TAG, "event " + name + (params != null ? " " + params : ""));
    }

    public static void logUserProperty(Context context, String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }
}
