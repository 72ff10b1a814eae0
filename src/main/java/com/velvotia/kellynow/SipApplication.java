/*
 * Sets up app-wide services when the process starts, then keeps shift reminders in step with
 * events arriving on the shared EventBus. onCreate stores the application context in a static
 * field, and the static helpers here (push dialog, boolean flags, install checks) read it, so they
 * work only after onCreate has run. Event handlers take single requests or request lists and, by
 * status type, create, update or delete pre-shift, check-in/out and proximity reminders through
 * ReminderHelper. The class is also the library's callback target for in-app push dialogs, deep
 * link intents and the return to login.
 */
package com.velvotia.kellynow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.google.android.libraries.places.api.Places;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.velvotia.kellynow.activity.LoginActivity;
import com.velvotia.kellynow.activity.PushDialogWrapperActivity;
import com.velvotia.kellynow.push.NotificationFactory;
import com.velvotia.kellynow.util.ReminderHelper;
import com.velvotia.serveturelibrary.accessories.BaseCallbacks;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.provider.DeletePreShiftRemindersEvent;
import com.velvotia.serveturelibrary.eventBus.provider.JobOrderCancelledProviderEvent;
import com.velvotia.serveturelibrary.eventBus.provider.SessionsUpdatedEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.model.EditProfileController;
import com.velvotia.serveturelibrary.provider.view.calendar.RequestCalendarController;
import com.velvotia.serveturelibrary.util.ApplicationLifeCycleHandler;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.DeepLinkHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class SipApplication extends MultiDexApplication implements BaseCallbacks,DeepLinkHandler.DeepLinkIntentConverter {

    /**
     * When false, createPushDialog shows nothing and resets the IsDisplay flag to false instead.
     */
    public static boolean shouldShowNotification = true;
    private static Context context;
    /**
     * Copied into every push dialog intent; stays 0 until a setter is called, and the value is
     * shared by the whole process.
     */
    private static int currentJobInstanceId;
    private static int currentRequestId;
    private EditProfileController editProfileController;
    private Uri newProfileImageUri;
    private ApplicationLifeCycleHandler applicationLifeCycleHandler;
    static String packageName;
    /**
     * Name of the private preferences file used by putBoolValueWithKey and boolValueWithKey. This
     * file is separate from the default preferences returned by getSharedPreferences().
     */
    static final String KEY = "velvotia-android";
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned first: putBoolValueWithKey below and SessionManager.init read this
        // static context.
        context = getApplicationContext();
        packageName = getPackageName();

        SharedPreferences prefs = getSharedPreferences("google_bug", Context.MODE_PRIVATE);
        // Runs once per install: after the delete, "fixed" is stored, so later launches skip it.
        // If the file does not exist, File.delete just returns false, and that result is ignored.
        if(!prefs.contains("fixed"))
        {
            File corrupted_zoomtables = new File(getFilesDir(), "ZoomTables.data");

            corrupted_zoomtables.delete();

            prefs.edit().putBoolean("fixed", true).apply();
        }

        this.applicationLifeCycleHandler = new ApplicationLifeCycleHandler();
        registerActivityLifecycleCallbacks(applicationLifeCycleHandler);
        registerComponentCallbacks(applicationLifeCycleHandler);

        // Without a global handler, RxJava rethrows errors that cannot be delivered and crashes
        // the app; here they are only printed.
        RxJavaPlugins.setErrorHandler(e -> {
            e.printStackTrace();
        });
		// Resets the dialog flag on every process start so a stale true value does not survive a
		// restart.
		putBoolValueWithKey("IsDisplay",false);
        // initialize realm
        Realm.init(this);
        // deleteRealmIfMigrationNeeded means that changing the models or schemaVersion without a
        // migration wipes the stored Realm data instead of throwing.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(2)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .allowQueriesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(config);
        AndroidThreeTen.init(this);
        // Places must be initialized with the key before createClient is called.
        Places.initialize(getApplicationContext(),getString(R.string.geo_api_key));
        Places.createClient(this);
        DataManager.Initialize(this);
        SessionManager.getInstance().init(context);
        ColorUtil.setPrimaryColor(ContextCompat.getColor(this, R.color.primary));
        ColorUtil.setUnselectedColor(ContextCompat.getColor(this, R.color.unselected_color));
        // The subscriptions are never disposed, so they last for the whole process; they are made
        // after DataManager and SessionManager are initialized.
        subscribeOnSessionRefreshEvent();
        subscribeRemoveRequestEvent();
        subscribeDeletePreShiftRemindersEvent();
        subscribeOnRequestDetails();
        subscribeOnJobOrderCancelledProviderEvent();
        subscribeOnReminderAndCalendarEvents();
        DeepLinkHandler.getInstance().init(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseApp.initializeApp(this);
    }

    public Uri getNewProfileImageUri() {
        // Loads the URI lazily from default preferences on the first call and caches it. If the
        // key is absent, the method returns null and checks again on the next call.
        if (newProfileImageUri == null && getSharedPreferences().contains("profile_image_uri")) {
            newProfileImageUri = Uri.parse(getSharedPreferences().getString("profile_image_uri", null));
        }
        return newProfileImageUri;
    }

    public static void createPushDialog(String title, String pushMessage, Bundle data) {
		Log.e("IsDisplay",""+DataManager.boolValueWithKey("IsDisplay"));
        // The flag alternates. With the flag false, a call shows the dialog and sets the flag to
        // true; the next call sees true, shows nothing and clears it. A third call can then show a
        // dialog again.
        if (!DataManager.boolValueWithKey("IsDisplay") && shouldShowNotification) {
            DataManager.putBoolValueWithKey("IsDisplay",true);
            final Intent intent = new Intent(context, PushDialogWrapperActivity.class);
            if (data != null) {
                intent.putExtras(data);
            }
            intent.addFlags(268435456);
            if (title != null && !title.isEmpty()) {
                intent.putExtra("title", title);
            }

            intent.putExtra("message", pushMessage);
            // Receivers get 0 for both ids if the setters were never called.
            intent.putExtra("current_job_instance_id", currentJobInstanceId);
            intent.putExtra("current_request_id", currentRequestId);
            context.startActivity(intent);
        }else{
			DataManager.putBoolValueWithKey("IsDisplay",false);
		}
    }

    @Override
    public void createInAppPushMessage(final String title, final String pushMessage, final Bundle data) {
        createPushDialog(title, pushMessage, data);
    }

    /**
     * The Integer is unboxed into an int field, so passing null throws NullPointerException.
     */
    public void setCurrentJobInstanceId(Integer jobInstanceId) {
        currentJobInstanceId = jobInstanceId;
    }

    public void setCurrentRequestId(Integer requestId) {
        currentRequestId = requestId;
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void startLoginActivity() {
        Intent i = new Intent(this, LoginActivity.class);
        // Clearing the task removes every existing activity, so Back from login cannot return to a
        // signed-in screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

	public static void putBoolValueWithKey( String key, boolean val) {
		SharedPreferences pref = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(key, val);
		// commit writes synchronously, so the value is on disk before the method returns.
		edit.commit();
	}

	public static boolean boolValueWithKey(String key) {
		SharedPreferences pref =  context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// A key that was never written reads as false.
		return pref.getBoolean(key,false);
	}

    public void setEditProfileController(EditProfileController controller) {
        this.editProfileController = controller;
    }

    public EditProfileController getEditProfileController() {
        return editProfileController;
    }

    public static boolean isFirstInstall() {
        try {
            // The two times are equal only if the app was never updated after install. If the
            // package lookup fails, both this method and isInstallFromUpdate return false.
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime
                    == context.getPackageManager().getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isInstallFromUpdate() {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime
                    != context.getPackageManager().getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Intent createIntentFromDeepLink(Uri deepLinkUrl) {
        // Uri.getQueryParameter returns the first value, so for a repeated name only the first
        // occurrence reaches the map.
        Map<String, String> queryParams = new HashMap<>();
        for (String queryParamName : deepLinkUrl.getQueryParameterNames()) {
            queryParams.put(queryParamName, deepLinkUrl.getQueryParameter(queryParamName));
        }
        // The intent is built from all query parameters. The extras below are added on top of it;
        // for example, "?user_id=42&action=open" adds userId 42 as an Integer, action "open" and
        // the full link string.
        Intent intent = NotificationFactory.createIntent(queryParams, this);
        String userId = deepLinkUrl.getQueryParameter("user_id");
        if (userId != null) {
            // A non-numeric user_id is ignored and no "userId" extra is added.
            try {
                intent.putExtra("userId", Integer.valueOf(userId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String action = deepLinkUrl.getQueryParameter("action");
        if (action != null) {
            intent.putExtra("action", action);
        }
        intent.putExtra("deepLink", deepLinkUrl.toString());
        return intent;
    }

    private void onRequestDetails(RequestUpdateEvent event) {
        Request request = event.getRequest();
        // Status 7 removes all three reminder kinds. Any other status creates or refreshes the
        // pre-shift and check-in/out reminders but leaves any proximity alert untouched.
        if (request.getStatusType() == 7) {
            ReminderHelper.deletePreShiftReminder(request, getContext());
            ReminderHelper.deleteProximityAlert(request, getContext());
            ReminderHelper.deleteCheckInOutReminder(request, getContext());
        } else {
            ReminderHelper.createOrUpdatePreShiftReminder(event.getRequest(), getContext());
            ReminderHelper.createOrUpdateCheckInOutReminder(event.getRequest(), getContext());
        }
    }

    private void subscribeOnRequestDetails() {
        // The handler is called on the main thread, so ReminderHelper runs there for
        // single-request updates.
        EventBus.Companion.getInstance().getRequestUpdateEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestDetails, Throwable::printStackTrace);
    }

    private void subscribeOnSessionRefreshEvent() {
        EventBus.Companion.getInstance().getSessionUpdatedEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAllShiftsRefreshed, Throwable::printStackTrace);
    }

    private void subscribeDeletePreShiftRemindersEvent() {
        EventBus.Companion.getInstance().getDeletePreShiftRemindersEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeletePreShiftRemindersEvent, Throwable::printStackTrace);
    }

    private void subscribeRemoveRequestEvent() {
        EventBus.Companion.getInstance().getRemoveJobEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {

                }, Throwable::printStackTrace);
    }

    private void onAllShiftsRefreshed(SessionsUpdatedEvent event) {
        // AsyncTask.execute moves the loop off the main thread, onto AsyncTask's shared serial
        // executor.
        AsyncTask.execute(() -> {

            List<Request> requests = event.getRequests();
            for (int i = 0; i < requests.size(); i++) {
                Request request =  requests.get(i);
                // A status-2 request starting in the future gets both reminders. A status-2
                // request in the past matches none of the branches and is left as is. Requests
                // with a status other than 1, 2 or 7 are also skipped.
                if (request.getLocalRequestDateTime().isAfter(DateTime.now()) && request.getStatusType() == 2) {
                    ReminderHelper.createOrUpdateCheckInOutReminder(request, getContext());
                    ReminderHelper.createOrUpdatePreShiftReminder(request, getContext());
                } else if (request.getStatusType() == 1) {
                    ReminderHelper.createOrUpdateCheckInOutReminder(request, getContext());
                    ReminderHelper.setProximityAlert(request, getContext());
                } else if (request.getStatusType() == 7) {
                    ReminderHelper.deletePreShiftReminder(request, getContext());
                    ReminderHelper.deleteCheckInOutReminder(request, getContext());
                    ReminderHelper.deleteProximityAlert(request, getContext());
                }
            }
        });
    }

    /**
     * Pre-shift reminders follow their setting; a changed job order takes this provider's
     * calendar entries at the old times out.
     */
    private void subscribeOnReminderAndCalendarEvents() {
        // This chain has no subscribeOn, so upstream work runs on the thread that emits the event.
        // Every stored request follows the single enabled flag: enabled creates or updates each
        // pre-shift reminder, disabled deletes it.
        EventBus.Companion.getInstance().getAddReminderEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    for (Request request : Request.getStoredRequests()) {
                        if (event.isEnabled()) ReminderHelper.createOrUpdatePreShiftReminder(request, this);
                        else ReminderHelper.deletePreShiftReminder(request, this);
                    }
                }, Throwable::printStackTrace);
        // Only the job order and provider ids from the event are passed on; the calendar
        // controller finds the entries itself.
        EventBus.Companion.getInstance().getUpdateRequestToCalendarEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> RequestCalendarController.getInstance().removeJobFromCalendar(
                        event.getJobOrderId(), event.getProviderId(), this), Throwable::printStackTrace);
    }

    private void subscribeOnJobOrderCancelledProviderEvent() {
        EventBus.Companion.getInstance().getJobOrderCancelledProviderEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onJobOrderCancelledProviderEvent, Throwable::printStackTrace);
    }

    private void onJobOrderCancelledProviderEvent(JobOrderCancelledProviderEvent event) {
        // Each cancelled request loses all three reminder kinds, whatever its status.
        for (Request request: event.getRequests()) {
            ReminderHelper.deleteCheckInOutReminder(request, this);
            ReminderHelper.deleteProximityAlert(request, this);
            ReminderHelper.deletePreShiftReminder(request, this);
        }
    }


    private void onDeletePreShiftRemindersEvent(DeletePreShiftRemindersEvent event) {
        // Runs off the main thread. Only pre-shift reminders are deleted; check-in/out reminders
        // and proximity alerts stay in place.
        AsyncTask.execute(() -> {
            List<Request>  sessions = event.sessions;
            for (int i = 0; i < sessions.size(); i++) {
                ReminderHelper.deletePreShiftReminder(sessions.get(i), getContext());
            }
        });
    }
}
