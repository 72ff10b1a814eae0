/*
 * Backs the requester's main screen. Most methods either check a device or app setting and tell
 * the screen what to show, or call the server and act on the answer. Server calls use either
 * RxJava, whose disposables end in detachScreen together with the notification timer, or Retrofit
 * callbacks. Retrofit callbacks can still arrive after detaching, and signOut checks for a
 * detached screen before touching it.
 */
package com.velvotia.serveturelibrary.requester.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.requester.screen.IMainScreen;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter of the requester home: notification banner, fingerprint switch, filter, locations,
 * communications and sign out.
 */
public class MainPresenter extends Presenter<IMainScreen, Void> {
    /**
     * Once this key is set, the notification prompt is not shown again while the preferences are
     * kept.
     */
    static final String NOTIFICATIONS_ASKED_KEY = "notifications_settings_asked";

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private Timer notificationTimer;

    public MainPresenter(IMainScreen screen) {
        super(screen, null);
    }

    @Override
    public void detachScreen() {
        super.detachScreen();
        subscriptions.clear();
        // A cancelled Timer cannot schedule again, which is why setUpdateNotificationTimer creates
        // a new one.
        if (notificationTimer != null) notificationTimer.cancel();
    }

    /**
     * When the system blocks this app's notifications, offers once to open the settings.
     */
    public void checkNotificationsAvailability(SharedPreferences preferences, Context context) {
        // Returns without asking when notifications are on or the prompt was already shown. The
        // key is saved before the dialog appears, so choosing "Not now" also counts as asked.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()
                || preferences.getBoolean(NOTIFICATIONS_ASKED_KEY, false)) return;
        preferences.edit().putBoolean(NOTIFICATIONS_ASKED_KEY, true).apply();
        screen.showAlertDialog("", "Notifications are turned off for this app. Turn them on to hear about your requests.",
                "Settings", "Not now", () -> {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    context.startActivity(intent);
                }, null);
    }

    /**
     * The verify tab follows the marketplace setting; an absent setting shows it.
     */
    public boolean containsVerifyTab() {
        return ConfigInfo.getBooleanSettingsByKey("timesheet_verify_enabled");
    }

    public void initFingerPrintSwitch() {
        // FingerprintManager only exists from API 23. Below that, or without hardware or at least
        // one enrolled fingerprint, the menu item is never shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) screen.getContext().getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                screen.showFingerprintAuthInMenu();
            }
        }
    }

    public void onFilterIconClicked() {
        screen.showSessionFilterActivity();
    }

    public void getPlaces() {
        JsonObject locationsRequest = new JsonObject();
        locationsRequest.addProperty("location_id", 0);
        subscriptions.add(Server.getInstance()
                .getPlacesRx(UserAuth.getAuthToken(screen.getContext()), locationsRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(locationsResponse -> {
                    // The screen may have detached before the answer arrives; errors are only
                    // logged.
                    if (screen != null) screen.useLocations(locationsResponse);
                }, Throwable::printStackTrace));
    }

    /**
     * Re-checks the silence setting now and every 10 seconds, on the main thread.
     */
    public void setUpdateNotificationTimer() {
        // The Handler binds to the calling thread's looper, so this has to run on a thread that
        // has one, normally the main thread. The TimerTask runs on the timer's own thread and
        // posts each check back through the Handler.
        final Handler handler = new Handler();
        notificationTimer = new Timer();
        notificationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    if (screen != null) updateNotificationSilenceStatus();
                });
            }
        }, 0, 10000);
    }

    public void sendProfileInfoToFirebase() {
        Context context = screen.getContext();
        // Failures are ignored and nothing is shown to the user.
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(context), new HashMap()).enqueue(new Callback<ProfileInfoResponse>() {
            @Override
            public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    UserProfile userProfile = UserProfile.createFromProfileInfoResponse(response.body());
                    FirebaseEventLogger.logUserProperty(context, "CITY", userProfile.getCity());
                    FirebaseEventLogger.logUserProperty(context, "ZIP", userProfile.getZipCode());
                    FirebaseEventLogger.logUserProperty(context, "STATE", userProfile.getState());
                    // Records the user as a requester, not a worker, in analytics.
                    FirebaseEventLogger.logUserProperty(context, "IS_WORKER", "FALSE");
                }
            }

            @Override
            public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {
            }
        });
    }

    public void updateNotificationSilenceStatus() {
        // Reads the silence flag kept in DataManager, not the system setting that
        // checkNotificationsAvailability checks.
        if (DataManager.isNotificationsAreDisabled()) {
            screen.showNotificationDisabledStatus();
        } else {
            screen.hideNotificationDisabledStatus();
        }
    }

    public void communicationsMenuItemClicked() {
        screen.startCommunicationsActivity();
    }

    /**
     * Signs out on the server, then locally, resets the marketplace and returns to login.
     */
    public void signOut(Context context) {
        Server.getInstance().logout(UserAuth.getAuthToken(context), "").enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Local sign-out only happens when the server reports success. Otherwise the
                    // server's message, if any, is shown and the user stays signed in.
                    if (response.body().isSuccess()) {
                        UserAuth.signOut(context);
                        // Resets the marketplace to the default and clears its stored initial data
                        // and attributes, so nothing from this session's marketplace stays in
                        // Config.
                        Config.getInstance().setSelectedMarketplace(Config.getInstance().getDefaultMarketplace());
                        Config.getInstance().setSelectedMarketplaceInitialDataResponse(null);
                        Config.getInstance().setSelectedMarketplaceInitialAttributesResponse(null);
                        // The screen may have detached while the request was running; the sign-out
                        // and reset above still take effect.
                        if (screen != null) {
                            screen.startLoginActivity();
                            screen.close();
                        }
                    } else if (response.body().getMessage() != null) {
                        ViewUtil.showTempErrorDialog(context, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // A network failure leaves the user signed in and shows nothing.
                t.printStackTrace();
            }
        });
    }

    public void fingerprintAuthStateChanged() {
        // Works as a toggle: ENABLED becomes DISABLED, and any other stored stage becomes ENABLED.
        if (DataManager.getUserFingerPrintStage() == FingerprintAuthenticationDialogFragment.Stage.ENABLED) {
            DataManager.putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage.DISABLED);
        } else {
            DataManager.putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage.ENABLED);
        }
    }
}
