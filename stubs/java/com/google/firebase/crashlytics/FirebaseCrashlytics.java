// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), NOT the library:
// nothing is uploaded; while collection is enabled, log lines and recorded exceptions go to logcat.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        if (collectionEnabled) Log.i(TAG, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled && throwable != null) Log.w(TAG, "non-fatal", throwable);
    }
}
