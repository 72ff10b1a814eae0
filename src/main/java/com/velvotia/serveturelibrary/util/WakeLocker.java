package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a notification is built and posted. One lock for the whole process:
 * acquire replaces a lock still held, release lets it go.
 */
public class WakeLocker {

    private static final long TIMEOUT_MILLIS = 10 * 1000L;
    private static PowerManager.WakeLock wakeLock;

    public static synchronized void acquire(Context context) {
        release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "velvotia:WakeLocker");
        // The timeout frees the lock should release never be reached.
        wakeLock.acquire(TIMEOUT_MILLIS);
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
