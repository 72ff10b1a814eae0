package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The app's persistent key-value store (the shared preferences file "velvotia-android", the same
 * file the application object reads its flags from), the server settings in use, and a few facts
 * about the running app.
 */
public class DataManager {
    public static final String PREFERENCES_NAME = "velvotia-android";
    private static final String FINGERPRINT_STAGE = "fingerprint_stage";
    private static final String KEY_ATTRIBUTE = "key_attribute";
    private static final int STATUS_IN_PROGRESS = 1;

    // The logged-out job search reads it before a login sets the marketplace's own.
    public static ConfigInfo configInfo = new ConfigInfo();

    private static Context context;
    private static SharedPreferences preferences;
    private static int stackCount;
    private static List<Request> sessions = new ArrayList<>();

    public static void Initialize(Context appContext) {
        context = appContext.getApplicationContext();
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The worker's latest sessions, for checkActiveRequests.
        EventBus.Companion.getInstance().getSessionUpdatedEvent()
                .subscribe(event -> sessions = new ArrayList<>(event.getRequests()), Throwable::printStackTrace);
    }

    public static Context getContext() {
        return context;
    }

    public static void setConfigInfo(ConfigInfo info) {
        configInfo = info;
        if (info != null) info.save();
    }

    public static void setKeyAttribute(String keyAttribute) {
        putStringValueWithKey(KEY_ATTRIBUTE, keyAttribute);
    }

    /**
     * Kept in the default preferences, where the application object reads it back.
     */
    public static void setNewProfileImageUri(Uri uri) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("profile_image_uri", uri != null ? uri.toString() : null).apply();
    }

    public static boolean boolValueWithKey(String key) {
        return boolValueWithKey(key, false);
    }

    public static boolean boolValueWithKey(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBoolValueWithKey(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public static int integerValueWithKey(String key) {
        return preferences.getInt(key, 0);
    }

    public static void putIntegerValueWithKey(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public static long longValueWithKey(String key) {
        return preferences.getLong(key, 0);
    }

    public static void putLongValueWithKey(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public static void putDoubleValueWithKey(String key, double value) {
        preferences.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public static String stringValueWithKey(String key) {
        return preferences.getString(key, null);
    }

    public static void putStringValueWithKey(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public static Set<String> stringSetWithKey(String key, Set<String> defaultValue) {
        return preferences.getStringSet(key, defaultValue);
    }

    public static void putStringSetWithKey(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value).commit();
    }

    public static void removeDataForKey(String key) {
        preferences.edit().remove(key).commit();
    }

    public static FingerprintAuthenticationDialogFragment.Stage getUserFingerPrintStage() {
        String stage = stringValueWithKey(FINGERPRINT_STAGE);
        return stage == null ? FingerprintAuthenticationDialogFragment.Stage.DISABLED
                : FingerprintAuthenticationDialogFragment.Stage.valueOf(stage);
    }

    public static void putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage stage) {
        putStringValueWithKey(FINGERPRINT_STAGE, stage.name());
    }

    /**
     * "silence" holds the time, in ms, until which notifications are silenced.
     */
    public static boolean isNotificationsAreDisabled() {
        return longValueWithKey("silence") > System.currentTimeMillis();
    }

    public static String getTimeleftForNotifications() {
        return ViewUtil.createDurationStringFromMillis(longValueWithKey("silence") - System.currentTimeMillis());
    }

    /**
     * True while one of the app's activities is resumed.
     */
    public static boolean isOnScreen() {
        return stackCount > 0;
    }

    public static void increaseStackCount() {
        stackCount++;
    }

    public static void decreaseStackCount() {
        if (stackCount > 0) stackCount--;
    }

    public static void increaseAppInForegroundCount() {
        putIntegerValueWithKey(Constants.APP_IN_FOREGROUND_CTR, integerValueWithKey(Constants.APP_IN_FOREGROUND_CTR) + 1);
    }

    /**
     * Opens the details of a session the worker is working on (checked in), if there is one.
     */
    public static void checkActiveRequests(ApplicationScreen screen) {
        for (Request request : sessions) {
            if (request.getStatusType() == STATUS_IN_PROGRESS) {
                screen.startJobDetailsActivity(request);
                return;
            }
        }
    }

    /**
     * The worker's latest sessions (Request.getRequestById looks in them).
     */
    public static List<Request> getSessions() {
        return sessions;
    }

    /**
     * Forgets the sessions kept for the signed-out user.
     */
    public static void deleteAllRealmRequests() {
        sessions = new ArrayList<>();
    }
}
