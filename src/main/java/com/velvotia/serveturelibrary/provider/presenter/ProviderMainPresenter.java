/*
 * Drives the worker's main screen. It fetches and caches the profile and approval state, toggles
 * availability and the calendar view, and signs out. It also routes job applications, onboarding
 * buttons and menu entries to the matching backend or web view. Most flows start from a screen
 * event, call Server or one of the job-board server classes on an IO thread, and report back on
 * the main thread through screen or externalScreen. Marketplace settings come from the selected
 * marketplace's InitialDataResponse, with several methods falling back to the default one; they
 * are read as named general entries and as MobilePartner records looked up by numeric ID. Shared
 * state lives in userProfile, in employStreamWebViewUrl, which carries a URL through the
 * EmployStream chain started by getApplicantId, and in subscriptions, which detachScreen clears
 * along with the notification timer.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField;
import com.velvotia.serveturelibrary.employstream.EmployStreamServer;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent;
import com.velvotia.serveturelibrary.eventBus.provider.SessionsUpdatedEvent;
import com.velvotia.serveturelibrary.jobsearch.model.Workflow;
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHBody;
import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullhornServer;
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSApplyForJobRequest;
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSFilter;
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSServer;
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer;
import com.velvotia.serveturelibrary.jobsearch.server.tempworks.TempWorksServer;
import com.velvotia.serveturelibrary.model.LinkedUsersInfoData;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.prism.PrismParams;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.MobilePartner;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.response.SAMLResponse;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;
import com.velvotia.serveturelibrary.onboarding.model.Step;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.model.HomeMenuItem;
import com.velvotia.serveturelibrary.provider.model.MoreMenuItem;
import com.velvotia.serveturelibrary.provider.model.ProviderStatus;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.AppConfig;
import com.velvotia.serveturelibrary.util.AppName;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.Constants;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Implements DialogChoiceListener so that it can pass itself to the sign-out confirmation dialog
 * in signOutClicked; the dialog's OK button then lands in onOkClicked and Cancel in the empty
 * onCancelClicked.
 */
public class ProviderMainPresenter extends Presenter<IProviderMainScreen, IProviderMainExternalScreen> implements ViewUtil.DialogChoiceListener {

    private final String TAG = ProviderMainPresenter.class.getSimpleName();

    /**
     * Partner ID that onReferColleagueClicked looks up; when a partner with this ID exists and has
     * partner info, the referral opens a web page built from that info instead of a share intent.
     */
    private final static int STAFFING_REFERRALS_PARTNER_ID = 3;
    /**
     * Starts true, so the first toggleCalendarMode call switches to false and posts false on the
     * bus.
     */
    private boolean isCalendarMode = true;

    /**
     * Numeric availability codes; setAvailabilityStatus sends the literal values 4 and 1, which
     * equal BOTH_ONDEMAND_SCHEDULED and UNAVAILABLE here.
     */
    private final int UNAVAILABLE = 1;
    private final int ONDEMAND_ONLY = 2;
    private final int SCHEDULED_ONLY = 3;
    private final int BOTH_ONDEMAND_SCHEDULED = 4;
    /**
     * checkForLandingPage upper-cases the "landing_page" general entry and maps it onto these
     * names, so the configured text must match one of them ignoring case.
     */
    public  enum LANDING_PAGE  {
         OFFERS , AVAILABLE , HOME , SUBMITTED , WORK
    }
    /**
     * Target of getJobSearchVisibility, parsed from the "show_job_search_screen" general entry in
     * the same upper-case way.
     */
    public  enum JS_VISBILITY_SCREEN  {
        OPPORTUNITIES , HOME , BOTH
    }
    /**
     * Target of getHiringTracker, parsed from the value ConfigInfo returns for
     * "show_hiring_tracker_screen".
     */
    public  enum HIRING_TRACKER_SCREEN  {
        OPPORTUNITIES,  WORK, HOME, ALL
    }
    /**
     * Stays null until sendProfileInfoToFirebase or getUserProfile gets a successful profile
     * response; the TempWorksServer workflow and availability methods return early while it, or
     * its external employee ID, is null.
     */
    private UserProfile userProfile = null;
    /**
     * Written only by checkCommittedRequests from the latest session event and read through
     * getHasCommittedFutureRequest.
     */
    private boolean hasCommittedFutureRequest = false;

    /**
     * Holds only the disposables that methods add explicitly; detachScreen clears it, which
     * disposes them and leaves the container usable for later subscriptions.
     */
    private CompositeDisposable subscriptions;

    /**
     * Kept so that setUpdateNotificationTimer and detachScreen can cancel the running timer; at
     * most one timer is referenced at a time.
     */
    private Timer notificationTimer;

    /**
     * First set to the login URL by getLoginUrl, then replaced by the signing URL in
     * getEmployStreamUrl when one arrives; getESWorkFlowToken hands whatever it holds to the
     * screen, and getCorrectWorkFlows skips straight to the token request when it is non-empty.
     */
    private String employStreamWebViewUrl = "";

    /**
     * Map is opened by default
     */
    private boolean isMapOpened = true;

    /**
     * Request code passed with the share intent in onReferColleagueClicked, so the screen can
     * recognise that result.
     */
    public final static int REQUEST_INVITE = 9919;

    /**
     * Logs IS_VETTED from the approval state cached by UserAuth at construction time. The
     * disposable container is created here, before any method can add to it.
     */
    public ProviderMainPresenter(IProviderMainScreen screen, IProviderMainExternalScreen externalScreen) {
        super(screen, externalScreen);
        if (UserAuth.isApproved(screen.getContext())) {
            FirebaseEventLogger.logUserProperty(screen.getContext(), "IS_VETTED", "TRUE");
        } else {
            FirebaseEventLogger.logUserProperty(screen.getContext(), "IS_VETTED", "FALSE");

        }
        subscriptions = new CompositeDisposable();
    }

    /**
     * Only disposables added to subscriptions are cancelled here; requests started with a bare
     * subscribe() or with enqueue keep running and can still call back. The timer is cancelled and
     * nulled so a later setUpdateNotificationTimer starts a fresh one.
     */
    @Override
    public void detachScreen() {
        super.detachScreen();
        subscriptions.clear();
        if (notificationTimer != null) {
            notificationTimer.cancel();
            notificationTimer = null;
        }
    }

    /**
     * The fingerprint menu entry is offered only when the device can actually scan a finger that
     * is already enrolled.
     */
    public void initFingerPrintSwitch() {
        if (isFingerScannerAvailableAndSet() && screen != null) {
            screen.showFingerprintAuthInMenu();
        }
    }

    /**
     * FingerprintManager exists from API 23 (M), so older versions report false. On newer versions
     * a missing service, missing hardware or no enrolled fingerprint each return false; true needs
     * all three checks to pass and a non-null screen.
     */
    private boolean isFingerScannerAvailableAndSet() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && screen != null) {
            FingerprintManager fingerprintManager = (FingerprintManager) screen.getContext().getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager == null)
                return false;
            if (!fingerprintManager.isHardwareDetected())
                return false;
            if (!fingerprintManager.hasEnrolledFingerprints())
                return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Logs the press, flips the stored mode, then updates the icon and posts the new value so
     * listeners on the bus see the same state as the icon.
     */
    public void toggleCalendarMode() {
        FirebaseEventLogger.logEvent(screen.getContext(), "prov_cal_switch_press", null);
        isCalendarMode = !isCalendarMode;
        screen.changeCalendarIcon(isCalendarMode);
        screen.postToggleEventOnBus(isCalendarMode);
    }

    public void toggleFilterSortMenuItem() {
        screen.showSortFilterScreen();
    }

    /**
     * Tells the worker once when the system blocks this app's notifications (offers arrive as
     * notifications); that it was told is kept in the preferences.
     */
    public void checkNotificationsAvailability(SharedPreferences preferences, Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()
                && !preferences.getBoolean("notifications_disabled_told", false)) {
            // The flag is written before the message is shown, so later calls stay silent even if
            // the user never reads it; re-enabling notifications does not reset the flag.
            preferences.edit().putBoolean("notifications_disabled_told", true).apply();
            screen.showMessage(LanguageManager.getInstance().getString(R.string.notifications_disabled_message));
        }
    }

    /**
     * new Handler() binds to the looper of the calling thread, so this must be called from a
     * thread with a looper, normally the main thread. The TimerTask runs on the timer's own thread
     * and only posts, so updateNotificationSilenceStatus always runs on the handler's thread. It
     * fires immediately (delay 0) and then every 10000 ms until cancelled; a previous timer is
     * cancelled first so two never run side by side.
     */
    public void setUpdateNotificationTimer() {
        final Handler handler = new Handler();
        if (notificationTimer != null) {
            notificationTimer.cancel();
        }
        Timer timer = new Timer();
        notificationTimer = timer;
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> updateNotificationSilenceStatus());
            }
        };
        timer.schedule(doAsynchronousTask, 0, 10000);
    }

    /**
     * display top warning message: Notifications are disabled
     */
    public void updateNotificationSilenceStatus() {
        // Unapproved workers are skipped, so for them the banner keeps whatever state
        // loadProviderProfileInfoStatus last set.
        if (!UserAuth.isApproved(screen.getContext())) return;

        if (DataManager.isNotificationsAreDisabled()) {
            screen.showNotificationDisabledStatus();
        } else {
            screen.hideNotificationDisabledStatus();
        }
    }

    // check your approval status
    public void loadProviderProfileInfoStatus(ProviderStatus providerStatus) {
        // Uses the cached "provider_approved" flag: once it is true the profile is not fetched
        // again here, and only the banner refresh at the end runs.
        if (!DataManager.boolValueWithKey("provider_approved")) {
            HashMap map = new HashMap();

            Server.getInstance().getProfileInfo(
                    UserAuth.getAuthToken(screen.getContext()),
                    map).enqueue(new Callback<ProfileInfoResponse>() {
                @Override
                public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {

                    if (response.isSuccessful()) {

                        ProfileInfoResponse profileInfoResponse = response.body();
                        UserProfile userProfile = UserProfile.createFromProfileInfoResponse(profileInfoResponse);

                        int status = userProfile.getStatus();
                        // Waiting and denied workers get the banner shown; every other status
                        // hides it.
                        if (status == Constants.WAITING_FOR_APPROVAL || status == Constants.PROVIDER_DENIED) {
                            screen.setNotificationDisabledStatusVisible();
                        } else {
                            screen.hideNotificationDisabledStatus();
                        }

                        screen.setNotificationStatus(status);

                        // Any status other than denied or waiting counts as approved, e.g.
                        // APPROVED_FOR_NOW or APPROVED_FOR_SCHEDULED both store true.
                        boolean isApproved = true;
                        if (status == Constants.PROVIDER_DENIED || status == Constants.WAITING_FOR_APPROVAL) {
                            isApproved = false;
                        }

                        DataManager.putBoolValueWithKey("provider_approved", isApproved);

                        // The accepting-jobs switch follows providerStatus only for an approved
                        // worker; for others it is left untouched.
                        if (isApproved) {
                            // after having confirmation from server, update the GUI.
                            screen.changeAcceptingSwitch(providerStatus.isAcceptingJobs());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });

        }

        // Runs right away, before the request above answers, and reads approval from UserAuth
        // rather than from the DataManager flag the callback writes.
        updateNotificationSilenceStatus();

    }

    public void onSortFilterCriteriaChanged() {
        screen.updateSortAndFilterOptions();
    }

    /**
     * Closes the more menu first, then asks for confirmation with this presenter as listener; the
     * actual logout happens in onOkClicked.
     */
    public void signOutClicked() {
        screen.moreMenuDismiss();
        ViewUtil.showConfirmationMessage(null,
                LanguageManager.getInstance().getString(R.string.logout_warning_message),
                LanguageManager.getInstance().getString(R.string.logout_warning_positive_button),
                LanguageManager.getInstance().getString(R.string.logout_warning_negative_button),
                this,
                screen.getContext(),
                false);
    }

    /**
     * Post-login bootstrap driven by one profile request. On success it stores the profile, shows
     * it with try number 0, posts the job-search refresh event, updates the cached approval and
     * saved user response, and registers the user with SessionManager. It then starts the
     * EmployStream service with the marketplace's partners, stores the external employee ID, sets
     * up the Intercom integration and the user location, refreshes sort and filter options, and
     * writes analytics properties. Failures are ignored.
     */
    public void sendProfileInfoToFirebase(Context context, ProviderStatus providerStatus) {
        HashMap map = new HashMap();
        Server.getInstance().getProfileInfo(
                UserAuth.getAuthToken(screen.getContext()),
                map).enqueue(new Callback<ProfileInfoResponse>() {
            @Override
            public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                if (response.isSuccessful()) {
                    ProfileInfoResponse profileInfoResponse = response.body();
                    userProfile = UserProfile.createFromProfileInfoResponse(profileInfoResponse);

                    screen.setUserProfile(userProfile, 0);
                    getJobSearchApplications();

                    int status = userProfile.getStatus();
                    boolean isApproved = true;
                    if (status == Constants.PROVIDER_DENIED || status == Constants.WAITING_FOR_APPROVAL) {
                        isApproved = false;
                    }

                    // Only a worker not yet approved in UserAuth is re-evaluated; the
                    // "verified_message" dialog appears when the server now reports approval and
                    // the marketplace defines that message.
                    if (!UserAuth.isApproved(screen.getContext())) {
                        if (isApproved) {
                            if(Config.getInstance().getSelectedMarketplaceInitialDataResponse().getGeneralName("verified_message") != null){
                                screen.showAlertDialog(Config.getInstance().getSelectedMarketplaceInitialDataResponse().getGeneralName("verified_message").data_content);
                            }
                            DataManager.putBoolValueWithKey("provider_approved", true);
                        } else {
                            DataManager.putBoolValueWithKey("provider_approved", false);
                        }
                    }

                    // Merges the fresh profile into the stored user response, so later UserAuth
                    // reads see the new values.
                    UserAuth.saveUserResponse(screen.getContext(), UserProfile.updateUserResponse(profileInfoResponse, UserAuth.getUserResponse(screen.getContext())));

                    // The flag was just written above, so this makes a second profile request only
                    // when the worker is still unapproved; it also refreshes the banner.
                    loadProviderProfileInfoStatus(providerStatus);
                    SessionManager.getInstance().onLoggedIn(userProfile);

                    /* EmployStream */
                    SessionManager.getInstance().setCurrentUserResponse(response.body());

                    // Falls back to the default marketplace's initial data when no marketplace
                    // response is selected.
                    InitialDataResponse response2 = Config.getInstance().getSelectedMarketplaceInitialDataResponse();
                    if (response2 == null) {
                        response2 = Config.getInstance().getDefaultInitialDataResponse();
                    }
                    EmployStreamServer.Companion.initializeESService(response2.mobilePartners);
                    if(userProfile.getExtEmployeeId() != null){
                        UserAuth.setUserEmployeeId(context,userProfile.getExtEmployeeId());
                    }

                    // Initialize intercom integration
                    checkIntercomIntegration();

                    LatLng userLatLng = new LatLng(userProfile.getLatitude(), userProfile.getLongitude());
                    SessionManager.getInstance().setUserLatLng(userLatLng);

                    onSortFilterCriteriaChanged();

                    // Each selected skill is appended with a trailing ", ", e.g. selected
                    // "Welding" and "Forklift" give "Welding, Forklift, ". A field named "skill"
                    // is cast to MultiListDynamicField, so that name must belong to a multi-list
                    // field.
                    String dataString = "";
                    for (DynamicField field : userProfile.getProfessionalDynamicFields()) {
                        if (field.getName().equals("skill")) {
                            MultiListDynamicField field1 = ((MultiListDynamicField) field);
                            for (int i = 0; i < field1.getChoiceList().size(); i++) {
                                ListChoice currentChoise = field1.getChoiceList().get(i);
                                if (currentChoise.isSelected()) {
                                    dataString += (currentChoise.getName() + ", ");
                                }
                            }
                            FirebaseEventLogger.logUserProperty(screen.getContext(), "SKILLS", dataString);
                        }

                    }

                    FirebaseEventLogger.logUserProperty(screen.getContext(), "CITY", userProfile.getCity());
                    FirebaseEventLogger.logUserProperty(screen.getContext(), "ZIP", userProfile.getZipCode());
                    FirebaseEventLogger.logUserProperty(screen.getContext(), "STATE", userProfile.getState());
                    FirebaseEventLogger.logUserProperty(screen.getContext(), "IS_WORKER", "TRUE");

                    // Worker, location and staff properties are logged on every successful profile
                    // load, not only on first login.
                    if (UserAuth.isStaff(screen.getContext())) {
                        FirebaseEventLogger.logUserProperty(screen.getContext(), "IS_STAFF", "TRUE");
                    } else {
                        FirebaseEventLogger.logUserProperty(screen.getContext(), "IS_STAFF", "FALSE");
                    }

                    logUserVettingStatus(userProfile.getStatus());
                }

            }

            @Override
            public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Does nothing when the EmployStream interface is not set up. The response body is not used;
     * the call only shows and hides the loading bar, and a failure is logged.
     */
    @SuppressLint("CheckResult")
    public void getWorkflowsForApplicant() {
        if (EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            screen.showLoadingBar();
            EmployStreamServer.Companion.getEmployStreamRestInterface().getWorkflowsForApplicant(DataManager.stringValueWithKey("ApplicantId"), UserAuth.getAuthToken(screen.getContext()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(response -> {
                        if (response.isSuccessful()) {
                            screen.hideLoadingBar();
                        } else {
                            screen.hideLoadingBar();
                            Log.e(TAG, "Workflows receive failed");
                        }
                    })
                    .doOnError(t -> screen.hideLoadingBar())
                    .subscribe();
        }

    }

    /**
     * Looks up the applicant for the given employee ID and stores it as "ApplicantId". With a
     * stored landing page of "profile" it continues to getLoginUrl, and with no landing page it
     * continues to getEmployStreamWorkflows; any other non-empty landing page starts no further
     * request.
     */
    @SuppressLint("CheckResult")
    public void getApplicantId(String employeeId) {
        if (EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            screen.showLoadingBar();
            EmployStreamServer.Companion.getEmployStreamRestInterface().getApplicant(DataManager.stringValueWithKey("ESApiTokenKey"), employeeId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(response -> {
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().getApplicantId() != null) {
                                DataManager.putStringValueWithKey("ApplicantId", response.body().getApplicantId());
                                String landingPage = DataManager.stringValueWithKey("landing_page");
                                if(landingPage != null && !landingPage.isEmpty()){
                                    if(landingPage.equalsIgnoreCase("profile")){
                                        getLoginUrl();
                                    }
                                }else {
                                    getEmployStreamWorkflows();
                                }
                            } else {
                                // No applicant yet: when checkForYourFormsButton stored an enabled
                                // wait alert, the forms button stays visible and the stored
                                // translated message is shown; otherwise the button is hidden.
                                if (DataManager.boolValueWithKey("show_wait_alert_enabled"))  {
                                    String employStreamMessage = DataManager.stringValueWithKey("show_wait_alert_message");
                                    screen.hideLoadingBar();
                                    screen.setESWorkflowButtonVisibility(true, screen.getContext().getString(R.string.employ_your_form));
                                    screen.showMessage(employStreamMessage);
                                } else {
                                    screen.hideLoadingBar();
                                    screen.setESWorkflowButtonVisibility(false, screen.getContext().getString(R.string.employ_your_form));
                                }

                            }

                        } else {
                            screen.hideLoadingBar();
                            screen.showMessage("ApplicantId receive failed");
                            screen.setESWorkflowButtonVisibility(false, screen.getContext().getString(R.string.employ_your_form));
                        }
                    })
                    .doOnError(t -> screen.hideLoadingBar())
                    .subscribe();
        }

    }
    /**
     * Second step of the "profile" landing path. It keeps the login URL in employStreamWebViewUrl
     * and shows the forms button, then asks for the signing URL and token. Errors hide the button.
     */
    private void getLoginUrl() {
        if (EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            EmployStreamServer.Companion.getEmployStreamRestInterface().getLoginUrl(DataManager.stringValueWithKey("ESApiTokenKey"), DataManager.stringValueWithKey("ApplicantId"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(response -> {
                        if (response.isSuccessful()){
                            // The login URL is kept only until getEmployStreamUrl replaces it with
                            // a signing URL; when none comes back, this value is what the screen
                            // eventually receives.
                            employStreamWebViewUrl = response.body().getLoginUrl();
                            screen.setESWorkflowButtonVisibility(true, screen.getContext().getString(R.string.employ_your_form));
                            getEmployStreamUrl();

                        } else {
                            screen.hideLoadingBar();
                            screen.showMessage("Workflow receive failed");
                            screen.setESWorkflowButtonVisibility(false, screen.getContext().getString(R.string.employ_your_form));
                        }
                    })
                    .doOnError(
                            throwable -> {
                                screen.hideLoadingBar();
                                screen.setESWorkflowButtonVisibility(false, screen.getContext().getString(R.string.employ_your_form));
                            })
                    .subscribe();
        }

    }

    /**
     * End of the path without a landing page: a successful response only makes the forms button
     * visible, and its body is not read.
     */
    @SuppressLint("CheckResult")
    private void getEmployStreamWorkflows() {
        if (EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            EmployStreamServer.Companion.getEmployStreamRestInterface().getWorkflows(DataManager.stringValueWithKey("ESApiTokenKey"), DataManager.stringValueWithKey("ApplicantId"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(response -> {
                        if (response.isSuccessful()) {
                            screen.setESWorkflowButtonVisibility(true, screen.getContext().getString(R.string.employ_your_form));
                            screen.hideLoadingBar();

                        } else {
                            screen.hideLoadingBar();
                            screen.showMessage("Workflow receive failed");
                        }
                    })
                    .doOnError(t -> screen.hideLoadingBar())
                    .subscribe();

        }
    }

    /**
     * Replaces employStreamWebViewUrl with the signing URL and only then requests the token, so
     * the token and URL shown together belong to the same round. A body without a signing URL
     * stops the chain silently.
     */
    @SuppressLint("CheckResult")
    private void getEmployStreamUrl() {
        if (EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            EmployStreamServer.Companion.getEmployStreamRestInterface().getWorkflowUrl(DataManager.stringValueWithKey("ESApiTokenKey"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(response -> {
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().getSigningUrl() != null) {
                                employStreamWebViewUrl = response.body().getSigningUrl();
                                getESWorkFlowToken();
                            }
                        } else {
                            screen.showMessage("Workflow url receive failed");
                        }
                    })
                    .doOnError(throwable -> Log.d(TAG, throwable.getLocalizedMessage()))
                    .subscribe();
        }
    }

    /**
     * Opens the forms web view with the fresh access token and whatever URL employStreamWebViewUrl
     * holds at that moment, so one of the earlier steps must have filled it. A success without a
     * token shows nothing.
     */
    @SuppressLint("CheckResult")
    private void getESWorkFlowToken() {
        if (EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            EmployStreamServer.Companion.getEmployStreamRestInterface().getWorkflowToken(DataManager.stringValueWithKey("ESApiTokenKey"), DataManager.stringValueWithKey("ApplicantId"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(response -> {
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().getAccessToken() != null) {
                                screen.showESWorkFlows(response.body().getAccessToken(),employStreamWebViewUrl, true);
                            }
                        } else {
                            screen.showMessage("Workflow token receive failed");
                        }
                    })
                    .doOnError(throwable -> Log.d(TAG, throwable.getLocalizedMessage()))
                    .subscribe();
        }
    }

    /**
     * Maps the five known vetting statuses to readable analytics values; any other status logs
     * nothing.
     */
    private void logUserVettingStatus(int status) {
        switch (status) {
            case Constants.APPROVED_FOR_ALL_TYPES:
                FirebaseEventLogger.logUserProperty(screen.getContext(), "VETTED_STATUS", "APPROVED FOR ALL TYPES");
                break;
            case Constants.APPROVED_FOR_SCHEDULED:
                FirebaseEventLogger.logUserProperty(screen.getContext(), "VETTED_STATUS", "APPROVED FOR SCHEDULED ONLY");
                break;
            case Constants.APPROVED_FOR_NOW:
                FirebaseEventLogger.logUserProperty(screen.getContext(), "VETTED_STATUS", "APPROVED FOR NOW ONLY");
                break;
            case Constants.WAITING_FOR_APPROVAL:
                FirebaseEventLogger.logUserProperty(screen.getContext(), "VETTED_STATUS", "WAITING");
                break;
            case Constants.PROVIDER_DENIED:
                FirebaseEventLogger.logUserProperty(screen.getContext(), "VETTED_STATUS", "DENIED");
                break;
        }
    }

    /**
     * Sends status 4 for active and 1 for inactive. Only a successful HTTP response reports the
     * new state to the screen; an unsuccessful one is ignored, and a transport failure shows an
     * error dialog.
     */
    public void setAvailabilityStatus(final boolean active) {
        final HashMap map = new HashMap();
        int status = active ? 4 : 1;
        map.put("status", status);

        Server.getInstance().setAvailabilityStatus(
                UserAuth.getAuthToken(screen.getContext()),
                map).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    if (screen != null) {
                        screen.setAvailabilityResult(active);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (screen != null) {
                    ViewUtil.showTempErrorDialog(screen.getContext(),t.getMessage());
                }
            }
        });

    }

    // ok was pressed when logout
    @Override
    public void onOkClicked() {
        // The context is read once here so both callbacks use it even though they run later.
        final Context context = screen.getContext();

        Server.getInstance().logout(
                UserAuth.getAuthToken(context),
                "").enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    // Logout order: end the session, clear stored auth, reset the marketplace to
                    // the default and drop both cached initial responses, stop location updates,
                    // then open login and close this screen. A false success flag shows the
                    // server's message and leaves the user signed in.
                    if (response.body().isSuccess()) {
                        SessionManager.getInstance().onLoggedOut();
                        UserAuth.signOut(context);

                        // Reset marketplace to the default one.
                        Config.getInstance().setSelectedMarketplace(Config.getInstance().getDefaultMarketplace());
                        Config.getInstance().setSelectedMarketplaceInitialDataResponse(null);
                        Config.getInstance().setSelectedMarketplaceInitialAttributesResponse(null);

                        stopLocationService(screen.getContext());

                        screen.startLoginActivity();
                        screen.close();
                    } else {
                        if (response.body().getMessage() != null) {
                            ViewUtil.showTempErrorDialog(context, response.body().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                t.printStackTrace();
                ViewUtil.showTempErrorDialog(context, t.getMessage());
            }
        });

    }

    @Override
    public void onCancelClicked() {

    }

    /**
     * Stores the fetched profile and the external employee ID, and refreshes the workflow button
     * every time. The profile is passed to the screen only for try numbers 0 to 10, e.g.
     * numberOfTry 11 updates the field without calling setUserProfile.
     */
    public void getUserProfile(final int numberOfTry) {

        HashMap map = new HashMap();
        Server.getInstance().getProfileInfo(
                UserAuth.getAuthToken(screen.getContext()),
                map).enqueue(new Callback<ProfileInfoResponse>() {
            @Override
            public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                if (response.isSuccessful()) {
                    ProfileInfoResponse profileInfoResponse = response.body();
                    userProfile = UserProfile.createFromProfileInfoResponse(profileInfoResponse);
                    if(userProfile.getExtEmployeeId() != null){
                        UserAuth.setUserEmployeeId(screen.getContext(),userProfile.getExtEmployeeId());
                    }
                    getWorkflowStatus();
                    if (numberOfTry < 11) {
                        screen.setUserProfile(userProfile, numberOfTry);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Shows the forms button only when at least one workflow newer than six months exists, and
     * hides it otherwise. It returns silently when the profile, employee ID, external screen or
     * TempWorksServer interface is missing.
     */
    public void getWorkflowStatus() {
        if (userProfile == null || userProfile.getExtEmployeeId() == null || externalScreen == null || TempWorksServer.Companion.getInterface() == null) {
            return;
        }

        String eId = userProfile.getExtEmployeeId();
        TempWorksServer.Companion.getInterface().getWorkflows(eId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(twhWorkflowWorkflows -> {
                    List<Workflow> workflows = filterOldWorkflows(twhWorkflowWorkflows.getData());
                    if (workflows.size() == 0) {
                        externalScreen.setWorkflowButtonVisibility(false, screen.getContext().getString(R.string.main_complete_forms));
                    } else {
                        externalScreen.setWorkflowButtonVisibility(true, screen.getContext().getString(R.string.main_complete_forms));
                    }
                })
                .doOnError(throwable -> {
                    Log.d(TAG, throwable.getLocalizedMessage());
                })
                .subscribe();
    }

    /**
     * Chooses the forms flow. A "profile" landing page with a URL already fetched goes straight to
     * the token; a ready EmployStream server goes through the signing URL; anything else uses the
     * TempWorksServer workflows.
     */
    public void getCorrectWorkFlows() {
        String landingPage = DataManager.stringValueWithKey("landing_page");
        if (landingPage != null && !landingPage.isEmpty()){
            if(landingPage.equalsIgnoreCase("profile") && (employStreamWebViewUrl != null && !employStreamWebViewUrl.isEmpty())){
                getESWorkFlowToken();
                return;
            }
        }

        if (EmployStreamServer.Companion.isEmployStreamServerHasTokens() && EmployStreamServer.Companion.getEmployStreamRestInterface() != null) {
            getEmployStreamUrl();
        } else {
            getWorkflows();
        }
    }

    /**
     * Like getWorkflowStatus but opens the list of recent workflows; when none are recent it hides
     * the button instead.
     */
    public void getWorkflows() {
        if (userProfile == null || userProfile.getExtEmployeeId() == null || externalScreen == null) {
            return;
        }

        screen.showLoadingBar();

        String eId = userProfile.getExtEmployeeId();
        TempWorksServer.Companion.getInterface().getWorkflows(eId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(twhWorkflowWorkflows -> {
                    screen.hideLoadingBar();
                    List<Workflow> workflows = filterOldWorkflows(twhWorkflowWorkflows.getData());
                    if (workflows.size() == 0) {
                        externalScreen.setWorkflowButtonVisibility(false, screen.getContext().getString(R.string.main_complete_forms));
                    } else {
                        externalScreen.showWorkflowList(workflows);
                    }
                })
                .doOnError(throwable -> {
                    screen.hideLoadingBar();
                    Log.d(TAG, throwable.getLocalizedMessage());
                })
                .subscribe(result -> { }, throwable -> { });
    }

    /**
     * Keeps workflows created strictly after six months before now; a null list yields an empty
     * list. Joda clamps to month ends, e.g. six months before March 31 is September 30, so a
     * workflow dated September 30 at that same time is dropped. getDateCreated must be a format
     * DateTime.parse accepts, or the exception ends the stream's success handling.
     */
    private List<Workflow> filterOldWorkflows(List<Workflow> workflows) {
        List<Workflow> newWorkflows = new ArrayList<>();

        if (workflows != null) {
            for (Workflow workflow : workflows) {
                DateTime workflowDate = DateTime.parse(workflow.getDateCreated());
                DateTime sixMonthAgo = DateTime.now().minusMonths(6);
                if (workflowDate.isAfter(sixMonthAgo)) {
                    newWorkflows.add(workflow);
                }
            }
        }

        return newWorkflows;
    }

    /**
     * Asks TempWorksServer for the sign-in URL of one workflow instance and opens it in a flyover
     * titled with the "workflow" string.
     */
    public void getWorkflowAuthenticationUrl(Workflow workflow) {
        if (userProfile == null || userProfile.getExtEmployeeId() == null || externalScreen == null) {
            return;
        }

        externalScreen.showLoadingBar();

        String eId = userProfile.getExtEmployeeId();
        TempWorksServer.Companion.getInterface().authenticateWorkflow(eId, workflow.getWorkflowInstanceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(authenticationResponse -> {
                    externalScreen.hideLoadingBar();
                    externalScreen.showFlyoverWebView(
                            authenticationResponse.getUrl(),
                            LanguageManager.getInstance().getString(R.string.workflow),
                            false, false
                    );
                })
                .doOnError(throwable -> {
                    externalScreen.hideLoadingBar();
                    Log.d(TAG, throwable.getLocalizedMessage());
                })
                .subscribe(result -> { }, throwable -> { });
    }

    /**
     * Picks the application backend from the app name derived from the configured app ID. jobTitle
     * is used only by the applyForBHJob path and brandCode only by applyForRGSJob. An app that
     * isn't listed applies through DynamicJSServer only when that is enabled, and otherwise
     * nothing happens.
     */
    public void applyForJob(Long positionId, String jobTitle, String candidateId, String brandCode) {
        AppName appName = AppConfig.Companion.getAppName(Config.getInstance().getAppId());
        switch (appName) {
            case staffmark:
                applyForRGSJob(positionId, candidateId, brandCode);
                break;
            case hiredynamics:
                applyForTWHJob(positionId, candidateId);
                break;
            // Bullhorn marketplace applications
            case pridestaffEdge:
            case archworks:
            case coregroup:
            case gigworkx:
            case insuranceReliefEdge:
            case pridestaffFinancialEdge:
            case rxReliefEdge:
            case jobPro:
            case gqr:
            case rphOnTheGo:
            case gospindle:
                applyForBHJob(positionId, jobTitle, candidateId);
                break;
            default:
                if(ConfigInfo.isDynamicJSEnabled()){
                    applyForDynamicJSJob(positionId);
                }
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void applyForDynamicJSJob(Long orderId) {
            // Needs userProfile to be loaded. Without an external employee ID nothing is sent.
            // That ID is parsed as a long, so a non-numeric value throws NumberFormatException
            // before the request starts.
            if(userProfile.getExtEmployeeId() != null){
                screen.showLoadingBar("Applying");
                    DynamicJSApplyForJobRequest request = new DynamicJSApplyForJobRequest();
                    request.setOrderId(orderId);
                    request.setApply(true);
                    request.setCandidateId(Long.parseLong(userProfile.getExtEmployeeId()));
                    Disposable subscription = DynamicJSServer.INSTANCE.getDynamicJSNetworkInterface().applyForJob(DataManager.stringValueWithKey("dynamic_js_auth"), request)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> {
                                if (response.isSuccessful()) {
                                    // This path posts ChangeTabEvent(1, 1, 1), while the other
                                    // apply paths post (0, 1, 1).
                                    EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(1, 1, 1));
                                    screen.onJobApplySuccessfull();
                                } else {
                                    screen.showMessage(LanguageManager.getInstance().getString(R.string.js_apply_error_try_again));
                                }
                                screen.hideLoadingBar();
                            }, e -> {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                                screen.hideLoadingBar();
                                screen.showMessage(LanguageManager.getInstance().getString(R.string.js_apply_error_try_again));
                            });
                    subscriptions.add(subscription);
            }

    }

    /**
     * candidateId goes through Integer.valueOf, so a non-numeric or out-of-range ID throws before
     * any request. On success it switches tabs, asks for the RGS job list to refresh, and hides
     * the apply video and loading bar. Every failure hides both and shows the retry message.
     */
    @SuppressLint("CheckResult")
    private void applyForRGSJob(Long orderId, String candidateId, String brandCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("candidateERecruitId", Integer.valueOf(candidateId));
        map.put("positionERecruitId", orderId);
        Disposable subscription = RGSServer.Companion.getRGSNetworkInterface().apply(DataManager.stringValueWithKey("RGSToken"), map, brandCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {

                        EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(0, 1, 1));

                        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
                        refreshDataEvent.setTypeMyRgsJobs();
                        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));

                        screen.hideApplyVideo();
                        screen.hideLoadingBar();
                        screen.onJobApplySuccessfull();
                    } else {
                        FirebaseCrashlytics.getInstance().log("E/Exception: applyForRGSJob response error: " + response.message());
                        screen.hideLoadingBar();
                        screen.hideApplyVideo();
                        screen.showMessage(LanguageManager.getInstance().getString(R.string.js_apply_error_try_again));
                    }
                }, e -> {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    screen.hideLoadingBar();
                    screen.hideApplyVideo();
                    screen.showMessage(LanguageManager.getInstance().getString(R.string.js_apply_error_try_again));
                });

        subscriptions.add(subscription);
    }

    /**
     * Sends the candidate ID as "employeeId" with the order ID. Success posts the tab change and
     * external-jobs refresh and shows "Applied for job"; a non-2xx response shows its HTTP
     * message.
     */
    @SuppressLint("CheckResult")
    private void applyForTWHJob(Long orderId, String candidateId) {
        screen.showLoadingBar();

        HashMap<String, Object> map = new HashMap<>();
        map.put("employeeId", candidateId);

        TempWorksServer.Companion.getInterface().applyForJob(orderId, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> {
                    if (response.isSuccessful()) {
                        EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(0, 1, 1));

                        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
                        refreshDataEvent.setTypeMyExternalJobs();
                        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));

                        screen.showMessage("Applied for job");
                        screen.hideLoadingBar();
                        screen.onJobApplySuccessfull();
                    } else {
                        screen.hideLoadingBar();
                        screen.showMessage(response.message());
                    }
                })
                .subscribe(result -> { }, e -> {
                    e.printStackTrace();
                    screen.hideLoadingBar();
                    screen.showMessage(LanguageManager.getInstance().getString(R.string.js_apply_error_try_again));
                });
    }

    /**
     * Two-step application. The request body carries the job order and candidate, each wrapped in
     * BHBody, plus the status text stored under "BHSubmit". On success createJobOrderNote runs
     * next, while the screen is told of success at once without waiting for the note. The loading
     * bar stays up until that note request finishes.
     */
    @SuppressLint("CheckResult")
    private void applyForBHJob(Long jobOrderId, String jobTitle, String candidateId) {
        screen.showLoadingBar();

        HashMap<String, Object> map = new HashMap<>();
        map.put("jobOrder", new BHBody(jobOrderId));
        // The candidate ID is parsed as a long, so a non-numeric value throws before the request.
        map.put("candidate", new BHBody(Long.parseLong(candidateId)));
        map.put("status", DataManager.stringValueWithKey("BHSubmit"));
        BullhornServer.getBullHornRestNetworkInterface().applyJob(DataManager.stringValueWithKey("BHToken"), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        createJobOrderNote(jobOrderId, jobTitle);
                        screen.onJobApplySuccessfull();
                    } else {
                        screen.hideLoadingBar();
                        screen.showMessage(response.message());
                    }
                }, e -> {
                    e.printStackTrace();
                    screen.hideLoadingBar();
                });
    }

    /**
     * Only failures reach the screen: a non-2xx response shows its message and hides the apply
     * video, and a success changes nothing visible.
     */
    @SuppressLint("CheckResult")
    public void sendSixcelApplication(Long positionId, String candidateId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("mkt_id", Config.getInstance().getSelectedMarketplace().getID());
        map.put("candidate_id", candidateId);
        map.put("position_id", positionId);
        Server.getInstance().sendSixcelApplication(UserAuth.getAuthToken(screen.getContext()), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!response.isSuccessful()) {
                        screen.showMessage(response.message());
                        screen.hideApplyVideo();
                    }
                }, e -> {
                    e.printStackTrace();
                    screen.hideApplyVideo();
                });
    }

    /**
     * Second step of applyForBHJob. Its success posts the tab change and the BH jobs refresh,
     * shows "Applied for job", and hides the loading bar that applyForBHJob left visible.
     */
    @SuppressLint("CheckResult")
    private void createJobOrderNote(Long jobOrderId, String jobTitle) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("joborder_id", jobOrderId);
        map.put("joborder_title", jobTitle);
        Server.getInstance().createJobOrderNote(UserAuth.getAuthToken(screen.getContext()), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        EventBus.Companion.getInstance().putChangeTabEvent(new ChangeTabEvent(0, 1, 1));

                        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
                        refreshDataEvent.setTypeMyBhJobs();
                        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));

                        screen.showMessage("Applied for job");
                        screen.hideLoadingBar();
                    } else {
                        screen.hideLoadingBar();
                        screen.showMessage(response.message());
                    }
                }, e -> {
                    e.printStackTrace();
                    screen.hideLoadingBar();
                });
    }

    /**
     * Called for each session update from the bus; both checks use the same request list.
     */
    private void handleSessionsRefreshed(SessionsUpdatedEvent event) {
        List<Request> requests = event.getRequests();

        checkCommittedRequests(requests);
        shouldAvailabilityBeActive(requests);
    }

    /**
     * Sets the flag when any request has status type 2, stopping at the first one; the job search
     * bar is hidden while the flag is true. An empty list leaves the flag at its previous value,
     * and a null externalScreen returns before the flag is touched.
     */
    private void checkCommittedRequests(List<Request> requests) {
        if (externalScreen == null) return;

        for (Request request : requests) {
            if (request.getStatusType() == 2) {
                hasCommittedFutureRequest = true;
                break;
            } else {
                hasCommittedFutureRequest = false;
            }
        }


        if (hasCommittedFutureRequest) {
            externalScreen.setJobSearchBarVisibility(false);
        } else {
            externalScreen.setJobSearchBarVisibility(true);
        }
    }

    /**
     * The availability icon is active when this week's popup hasn't been answered yet and no
     * request in the current week has status type 2. The stored default 0 never equals a real week
     * number, which starts at 1, so a first run always counts as unanswered.
     */
    private void shouldAvailabilityBeActive(List<Request> requests) {
        if (userProfile == null || userProfile.getExtEmployeeId() == null || externalScreen == null) {
            return;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(screen.getContext().getApplicationContext());
        DateTime now = new DateTime();
        int lastShownPopupWeek = sharedPrefs.getInt("last_availability_popup_week", 0);
        // Only the week number is stored, not the year, so week 12 of one year matches week 12 of
        // the next. Example: stored 14 and current week 15 give true.
        boolean doesPopupNeedToBeShown = now.getWeekOfWeekyear() != lastShownPopupWeek;
        boolean hasCommittedRequest = false;
        if (requests != null) {
            for (Request request : requests) {
                DateTime requestDateTime = request.getRequestDateTime();
                // Requests are matched by week number alone, in the same way as the stored popup
                // week.
                if (now.getWeekOfWeekyear() == requestDateTime.getWeekOfWeekyear()) {
                    if (request.getStatusType() == 2) {
                        hasCommittedRequest = true;
                        break;
                    }
                }
            }
        }

        externalScreen.setAvailabilityIconStatus(doesPopupNeedToBeShown && !hasCommittedRequest);
    }

    public boolean getHasCommittedFutureRequest() {
        return hasCommittedFutureRequest;
    }

    /**
     * Parses the "app_more_links" JSON into menu items with the server's Gson instance. It returns
     * null, not an empty list, when there is no selected marketplace response or no such entry.
     */
    public List<MoreMenuItem> getMoreMenuItems() {
        InitialDataResponse initialDataResponse = Config.getInstance().getSelectedMarketplaceInitialDataResponse();
        if (initialDataResponse != null && initialDataResponse.getGeneralName("app_more_links") != null) {
            String requestJSON = initialDataResponse.getGeneralName("app_more_links").getData_content();
            return Server.serverGsonVelvotia.fromJson(requestJSON, new TypeToken<List<MoreMenuItem>>() {
            }.getType());
        }
        return null;

    }

    public void checkForLandingPage(){
        InitialDataResponse initialDataResponse = Config.getInstance().getSelectedMarketplaceInitialDataResponse();
        if(initialDataResponse != null && initialDataResponse.getGeneralName("landing_page") != null){
            try {
                // E.g. "offers" becomes OFFERS. A value that is not one of the constants throws
                // IllegalArgumentException, which is swallowed so no page is shown.
                LANDING_PAGE landingPage = LANDING_PAGE.valueOf((initialDataResponse.getGeneralName("landing_page").getData_content()).toUpperCase());
                screen.showPage(landingPage);
            }catch (IllegalArgumentException e){
                Log.d("", "");
            }
        }
    }

    /**
     * Built from the default marketplace, not the selected one. The loop doesn't break, so when
     * several partners have ID 4 the last one wins. Each map in its "more_items" list gives a
     * title from "name" and a link from params.target. The result is empty when there is no
     * default response or no such partner.
     */
    public List<MoreMenuItem> getMoreMenuItemsForEmployeePortal() {
        List<MoreMenuItem> menuItems = new ArrayList<>();
        if (Config.getInstance().getDefaultInitialDataResponse() == null) {
            return menuItems;
        }
        MobilePartner employeePortalPartner = null;
        for (MobilePartner partner : Config.getInstance().getDefaultInitialDataResponse().mobilePartners) {
            if (partner.getPartnerId() == 4) {
                employeePortalPartner = partner;
            }
        }

        if (employeePortalPartner != null) {
            ArrayList<LinkedTreeMap> items = (ArrayList) employeePortalPartner.getPartnerInfo().get("more_items");
            for (LinkedTreeMap map : items) {
                MoreMenuItem menuItem = new MoreMenuItem();
                menuItem.setTitle(map.get("name").toString());
                menuItem.setLink(((LinkedTreeMap) map.get("params")).get("target").toString());
                menuItem.setMenuType(MoreMenuItem.MoreMenuType.EmployeePortal);
                menuItems.add(menuItem);
            }
        }
        return menuItems;
    }

    /**
     * Session updates are delivered on the main thread to handleSessionsRefreshed; the disposable
     * joins subscriptions, so detachScreen stops it and a later attach needs another call.
     */
    @SuppressLint("CheckResult")
    public void subscribeOnSessionRefreshEvent() {
        Disposable subscription = EventBus.Companion.getInstance().getSessionUpdatedEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleSessionsRefreshed, Throwable::printStackTrace);

        subscriptions.add(subscription);
    }

    /**
     * ENABLED and DISABLED swap, and any other stage becomes ENABLED.
     */
    public void fingerprintAuthStateChanged(){
        FingerprintAuthenticationDialogFragment.Stage curState = DataManager.getUserFingerPrintStage();
        switch (curState) {
            case ENABLED:
                DataManager.putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage.DISABLED);
                break;
            case DISABLED:
                DataManager.putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage.ENABLED);
                break;
            default:
                DataManager.putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage.ENABLED);
        }
    }

    /**
     * Does nothing unless showMessage is true and the profile, employee ID, external screen and
     * TempWorksServer interface are all present. It posts availability status 1 for today's date.
     */
    @SuppressLint("CheckResult")
    public void putUserAvailability(boolean showMessage) {
        if (userProfile == null || userProfile.getExtEmployeeId() == null || externalScreen == null || !showMessage || TempWorksServer.Companion.getInterface() == null) {
            return;
        }

        externalScreen.showLoadingBar();

        HashMap<String, Object> map = new HashMap<>();
        map.put("availabilityStatusId", 1);
        DateTime today = DateTime.now();
        // Joda pattern, so "YYYY" is the year of era, e.g. formatting to a value like 2023-07-04
        // form.
        map.put("date", today.toString("YYYY-MM-dd"));

        Disposable subscription = TempWorksServer.Companion.getInterface().postEmployeeAvailability(userProfile.getExtEmployeeId(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Recording the current week stops shouldAvailabilityBeActive from showing the
                    // icon again this week.
                    externalScreen.hideLoadingBar();
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(screen.getContext().getApplicationContext());
                    DateTime now = new DateTime();
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putInt("last_availability_popup_week", now.getWeekOfWeekyear());
                    externalScreen.setAvailabilityIconStatus(false);
                    editor.apply();
                    Log.d(TAG, "Post Employee Availability Success.");
                }, e -> {
                    externalScreen.hideLoadingBar();
                    // A 409 response is treated like success for the popup: the week is recorded
                    // and the icon cleared. Other errors only log.
                    if (e instanceof HttpException && ((HttpException) e).code() == 409) {
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(screen.getContext().getApplicationContext());
                        DateTime now = new DateTime();
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("last_availability_popup_week", now.getWeekOfWeekyear());
                        externalScreen.setAvailabilityIconStatus(false);
                        editor.apply();
                    }
                    Log.d(TAG, e.getLocalizedMessage());
                });

        subscriptions.add(subscription);
    }

    /**
     * Posts the refresh event that matches the app's job source; apps not listed post nothing. The
     * grouping differs from applyForJob: several apps that apply through applyForBHJob refresh the
     * dynamic job list here. Without a default initial response the app is restarted instead.
     */
    private void getJobSearchApplications() {
        if (Config.getInstance().getDefaultInitialDataResponse() != null) {
            RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
            AppName appName = AppConfig.Companion.getAppName(Config.getInstance().getAppId());
            switch (appName) {
                case hiredynamics:
                    refreshDataEvent.setTypeMyExternalJobs();
                    EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
                    break;
                case pridestaffEdge:
                case coregroup:
                case gigworkx:
                case archworks:
                case insuranceReliefEdge:
                case pridestaffFinancialEdge:
                case rxReliefEdge:
                case jobPro:
                case gospindle:
                case shcweconnect:
                    refreshDataEvent.setTypeMyDynamicJobs();
                    EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
                    break;
                case staffmark:
                    refreshDataEvent.setTypeMyRgsJobs();
                    EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
                    break;
                case rphOnTheGo:
                case gqr:
                    refreshDataEvent.setTypeMyBhJobs();
                    EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));
                    break;
            }
        } else {
            screen.ramFullRestartApp();
        }
    }

    /**
     * Two-step sign-in. The first request trades the grant type, client ID, client secret and
     * clinician ID for an access token. The second sends that token as the "accessToken" header to
     * get the access URL. The page then opens in a flyover titled with the menu item. Every
     * failure path hides the loading bar and shows the same portal error dialog.
     */
    @SuppressLint("CheckResult")
    public void authorizeWithEmployeePortal(String url, String grantTypeEP, String clientId, String clientSecret, String clinicanId, MoreMenuItem item, String endPoint) {
        screen.showLoadingBar();
        HashMap<String, String> map = new HashMap<>();
        map.put("grantType", grantTypeEP);
        map.put("clientId", clientId);
        map.put("clientSecret", clientSecret);
        map.put("clinicianId", clinicanId);

        Disposable subscription = Server.getEmployeePortalInstance().authorize(url, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> {
                    if (response.isSuccessful() && response.body() != null) {
                        // all good
                        String token = response.body().accessToken;

                        HashMap<String, String> headerMap = new HashMap<>();
                        headerMap.put("accessToken", token);
                        Disposable subscription1 = Server.getEmployeePortalInstance().getAccessUrl(endPoint, headerMap)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(accessUrlResponse -> {
                                    screen.hideLoadingBar();

                                    if (accessUrlResponse.body() != null) {

                                        // Values are joined without encoding, e.g. access URL "A",
                                        // token "T" and item link "L" give "A?token=T&target=L".
                                        String accessUrl = accessUrlResponse.body().accessURL + "?token=" + token + "&target=" + item.getLink();
                                        screen.showFlyoverWebView(accessUrl, item.getTitle(), false, false);
                                    } else {
                                        screen.showAlertDialog(LanguageManager.getInstance().getString(R.string.employee_portal_error));
                                    }
                                })
                                .doOnError(throwable -> {
                                    screen.hideLoadingBar();
                                    screen.showAlertDialog(LanguageManager.getInstance().getString(R.string.employee_portal_error));
                                }).subscribe();

                        subscriptions.add(subscription1);
                    } else {
                        // failed
                        screen.hideLoadingBar();
                        screen.showAlertDialog(LanguageManager.getInstance().getString(R.string.employee_portal_error));

                    }
                })
                .doOnError(throwable -> {
                    screen.hideLoadingBar();
                    screen.showAlertDialog(LanguageManager.getInstance().getString(R.string.employee_portal_error));
                })
                .subscribe();

        subscriptions.add(subscription);
    }

    /**
     * Applies to every default-marketplace partner with ID 5. Its "registration" map names the
     * profile attributes for phone, name and email, plus optional custom attributes. Intercom is
     * initialised with the partner's Android key and app ID, the user is registered, and the
     * resolved attributes are sent before the Intercom button is shown. The profile comes from
     * SessionManager's current user response, which must already be set.
     */
    public void checkIntercomIntegration(){
        if (Config.getInstance().getDefaultInitialDataResponse() != null &&
                Config.getInstance().getDefaultInitialDataResponse().mobilePartners != null &&
                Config.getInstance().getDefaultInitialDataResponse().mobilePartners.size()!= 0 ) {

            for (MobilePartner partner : Config.getInstance().getDefaultInitialDataResponse().mobilePartners){
                if(partner.getPartnerId() == 5){
                    List<ProfileInfo>  profileInfo = SessionManager.getInstance().getCurrentUserResponse().getProfileInfo();
                    Map<String, Object> partnerInfo = partner.getPartnerInfo();
                    Map<String, Object> registration = (Map<String, Object>) partnerInfo.get("registration");
                    Map<String, Object> customAttributes = (Map<String, Object>) registration.get("customAttributes");
                    String userRegistrationPhone = (String) registration.get("phone");
                    String userRegistrationName = (String) registration.get("name");
                    String userRegistrationEmail = (String) registration.get("email");
                    String fullName = "";
                    // The special name "full_worker_name" joins the first_name and last_name
                    // profile fields with a space; any other value is read as a single profile
                    // field name.
                    if(userRegistrationName.equals("full_worker_name")){
                        fullName = ModelUtil.getTextFieldFromProfileInfo(profileInfo, ("first_name")) +" "+ModelUtil.getTextFieldFromProfileInfo(profileInfo, ("last_name"));

                    } else {
                        fullName = ModelUtil.getTextFieldFromProfileInfo(profileInfo, (userRegistrationName));
                    }
                    String userPhone = ModelUtil.getTextFieldFromProfileInfo(profileInfo, (userRegistrationPhone));
                    String userEmail = ModelUtil.getTextFieldFromProfileInfo(profileInfo, (userRegistrationEmail));
                    Map<String, Object> customValues = new HashMap<>();
                    // Only string values are followed, e.g. {"tier": "worker_tier"} puts the
                    // worker_tier profile value under "tier"; non-string entries are skipped.
                    if(customAttributes != null) {
                        for (Map.Entry<String, Object> entry : customAttributes.entrySet()) {
                            if (entry.getValue() instanceof String) {
                                String customAttribute = ModelUtil.getTextFieldFromProfileInfo(profileInfo, ((String) entry.getValue()));
                                customValues.put((String) entry.getKey(), customAttribute);
                            }
                        }
                    }

                    String apiKey = (String) partnerInfo.get("Android_apikey");
                    String appId = (String) partnerInfo.get("Android_appID");
                    Intercom.initialize(screen.getApplication(), apiKey, appId);

                    // A non-empty profile email registers an identified user keyed by that email;
                    // otherwise the user is registered as unidentified.
                    if(!userEmail.isEmpty()){
                        Registration registrationUser = Registration.create().withEmail(userEmail);
                        Intercom.client().registerIdentifiedUser(registrationUser);
                    } else {
                        Intercom.client().registerUnidentifiedUser();

                    }

                    UserAttributes userAttributes = new UserAttributes.Builder()
                            .withName(fullName)
                            .withPhone(userPhone)
                            .withEmail(userEmail)
                            .withCustomAttributes(customValues)
                            .build();

                    Intercom.client().updateUser(userAttributes);
                    screen.showIntercomButton();

                }
            }
        }

    }
    /**
     * Uses the selected marketplace's partner with ID 10. Its "workn_saml_idp_url" value is used
     * as the full request URL, unlike startSAMLWorkflow, which prefixes a base. The returned HTML
     * goes into the screen's web view, and failures are only logged.
     */
    public void getBullhornTimeAndExpenseHtml(){
        List<MobilePartner> parterns = Config.getInstance().getSelectedMarketplaceInitialDataResponse().mobilePartners;
        MobilePartner partner = findMobilePartnerById(10);
        int mobilePartnerId = partner.getPartnerId();
        String url = partner.getPartnerInfo().get("workn_saml_idp_url").toString();

        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile_partner_id", mobilePartnerId);
        Server.getInstance().getBullhornTimeAndExpenseHtml(url, UserAuth.getAuthToken(screen.getContext()), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> {
                    if(response.isSuccessful()){
                        screen.loadHtmlToWebview(response.body().getHtml_data());
                    }
                })
                .doOnError(t -> Log.d(TAG, t.getLocalizedMessage()))
                .subscribe();
    }

    public void onReferColleagueClicked() {
        List<MobilePartner> parterns = Config.getInstance().getSelectedMarketplaceInitialDataResponse().mobilePartners;
        MobilePartner partner = findMobilePartnerById(STAFFING_REFERRALS_PARTNER_ID);
        // The partner info supplies the parameter names inside ambassador[...], and the profile
        // supplies the values. Each value is Uri-encoded with "@" left as is, e.g. a name key "fn"
        // and first name "Ann Lee" give "ambassador[fn]=Ann%20Lee".
        if (partner != null && userProfile != null && partner.getPartnerInfo() != null) {
            String token = (String) partner.getPartnerInfo().get("secure_token");
            String firstName = (String) partner.getPartnerInfo().get("first_name");
            String lastName = (String) partner.getPartnerInfo().get("last_name");
            String extEmployeeId = (String) partner.getPartnerInfo().get("ext_employee_id");
            String baseUrl = (String) partner.getPartnerInfo().get("base_url");
            String phoneNumber = (String) partner.getPartnerInfo().get("mobile_phone");
            String email = (String) partner.getPartnerInfo().get("email_address");
            String url = baseUrl + "?ambassador[" + extEmployeeId + "]=" + Uri.encode(userProfile.getExtEmployeeId(), "@")
                    + "&ambassador[" + email + "]=" + Uri.encode(userProfile.getEmailAddress(), "@")
                    + "&ambassador[" + firstName + "]=" + Uri.encode(userProfile.getFirstName(), "@")
                    + "&ambassador[" + lastName + "]=" + Uri.encode(userProfile.getLastName(), "@")
                    + "&ambassador[" + phoneNumber + "]=" + Uri.encode(userProfile.getPhone(), "@")
                    + "&secure_token=" + Uri.encode(token, "@");

            // Open from our webview
            screen.showFlyoverWebView(url, "", false, false);
        } else {
            // Without a usable referral partner or profile, a plain-text share intent is sent
            // instead. The subject carries the worker's name, and the message ends with the
            // screen's dynamic link plus "/invite".
            String subject = LanguageManager.getInstance().getString(R.string.invite_title, UserAuth.getUserFirstName() + " " + UserAuth.getUserLastName());
            String appName = Config.getInstance().getAppName();
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            String text = LanguageManager.getInstance().getString(R.string.invite_message, UserAuth.getUserFirstName(), appName) + "\n\nhttps://" + screen.getDynamicLink() + "/invite";

            emailIntent.putExtra(Intent.EXTRA_TEXT, text);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.setType("text/plain");

            screen.startActivityForResult(emailIntent, REQUEST_INVITE);
        }
        // Logged on both paths, once the page or share sheet has been started.
        FirebaseEventLogger.logEvent(screen.getContext(), "prov_invite_sent", null);
    }

    public void toggleMarketPlace(LinkedUsersInfoData marketplace) {
    }

    /**
     * Searches the selected marketplace's partners, so that response must be set. It returns the
     * first partner with the ID, or null when none matches.
     */
    protected MobilePartner findMobilePartnerById(int id) {
        List<MobilePartner> parterns = Config.getInstance().getSelectedMarketplaceInitialDataResponse().mobilePartners;
        MobilePartner result = null;
        for (MobilePartner partner : parterns) {
            if (partner.getPartnerId() == id) {
                result = partner;
                break;
            }
        }
        return result;
    }

    /**
     * A partner supports SAML when its info has a "workn_saml_idp_url" entry.
     */
    private boolean doesMobilePartnerSupportSAML(MobilePartner mobilePartner){
        return (mobilePartner.getPartnerInfo() != null && mobilePartner.getPartnerInfo().get("workn_saml_idp_url") != null);
    }

    /**
     * The base API address depends on test mode and is passed through Server.localHost. The
     * partner's "workn_saml_idp_url" path is appended, and the partner ID is posted. Returned HTML
     * opens in the web view; errors show a message.
     */
    protected void startSAMLWorkflow(MobilePartner mobilePartner){
        String base = Server.localHost(UserAuth.isTestMode(screen.getContext()) ? "https://dev.backend.example/api/" : "https://prod1.backend.example/api/");
        String mobilePartnerInfo = (String) mobilePartner.getPartnerInfo().get("workn_saml_idp_url");
        String url = base + mobilePartnerInfo;
        if(StringUtils.isNotEmpty(url)){
            HashMap map = new HashMap();
            map.put("mobile_partner_id", mobilePartner.getPartnerId());
            Server.getInstance().getSAMLHtml(url, UserAuth.getAuthToken(screen.getContext()), map)
                    .enqueue(new Callback<SAMLResponse>() {
                        @Override
                        public void onResponse(Call<SAMLResponse> call, Response<SAMLResponse> response) {
                            if(response.isSuccessful()){
                                screen.showWebView(response.body().getHtmlData(), true);
                            } else {
                                // error responses carry no parsed body
                                screen.showMessage(response.body() != null ? response.body().getMessage() : response.message());

                            }
                        }

                        @Override
                        public void onFailure(Call<SAMLResponse> call, Throwable t) {
                            screen.showMessage(t.getMessage());
                        }
                    });
        }
    }

    public Unit onOnBoardingAction(Step step) {
        int buttonId = step.getMobilePartnerId();
        String url = step.getButtonUrl();
        MobilePartner mobilePartner = findMobilePartnerById(step.getMobilePartnerId());
        if(url.contains("mailto:")){
            String[] res = url.split("mailto:");
            screen.startEmailIntent(res[1]);
        } else if(url.contains("tel:")){
            String[] res = url.split("tel:");
            screen.startCallIntent(res[1]);
        } else if(mobilePartner != null)  {
            if(doesMobilePartnerSupportSAML(mobilePartner)){
                startSAMLWorkflow(mobilePartner);
            } else {
                switch (buttonId) {
                    case 0:

                        break;
                    case 1:
                        // Your Forms
                        if(DataManager.stringValueWithKey("ApplicantId") != null && !DataManager.stringValueWithKey("ApplicantId").isEmpty()){
                            getCorrectWorkFlows();
                        } else {
                            getApplicantId(UserAuth.getUserEmployeeId(screen.getContext()));
                        }
                        break;
                    case 3:
                        onReferColleagueClicked();
                        break;
                    case 5:
                        //Intercom
                        Intercom.client().displayMessenger();
                        break;
                }
            }
        } else {
            if(!url.isEmpty()){
                if(step.getExternalBrowser()){
                    screen.openExternalBrowser(step.getButtonUrl());
                } else {
                    screen.showFlyoverWebView(url, step.getButtonTitle() ,false, false);
                }
            }
        }
        return Unit.INSTANCE;
    }
    /**
     * Runs only when "welcome_validate" exists; the message and title entries are then read as
     * well and must exist too. The JSON array of attribute IDs decides which profile fields the
     * welcome screen shows.
     */
    public void getWelcomeScreenData(List<ProfileInfo> profileInfo){
        InitialDataResponse initialDataResponse;
        if(Config.getInstance().getSelectedMarketplaceInitialDataResponse() != null ){
            initialDataResponse = Config.getInstance().getSelectedMarketplaceInitialDataResponse();
        } else {
            initialDataResponse = Config.getInstance().getDefaultInitialDataResponse();
        }
        if(initialDataResponse != null && initialDataResponse.getGeneralName("welcome_validate") != null){
            String requestJSON = initialDataResponse.getGeneralName("welcome_validate").getData_content();
            String welcome_screen_message = initialDataResponse.getGeneralName("welcome_screen_message").getData_content();
            String welcome_screen_title = initialDataResponse.getGeneralName("welcome_screen_title").getData_content();
            ProfileInfoResponse profileInfoResponse = new ProfileInfoResponse();
            profileInfoResponse.setProfileInfo(profileInfo);
            List<DynamicField> dynamicFields = DynamicFieldsFactory.createFromProfileInfoForWelcomeScreen(profileInfoResponse);
            List<DynamicField> resultList = new ArrayList();
            Gson gson = new Gson();
            // Gson reads untyped JSON numbers as Double, hence the double loop variable cast to
            // int. Fields appear in the order of the JSON list, e.g. "[12, 5]" gives the field
            // with ID 12 and then the one with ID 5. An ID listed twice adds its field twice.
            List<Double> doubleList = gson.fromJson(requestJSON, (Type) List.class);
            for(double d : doubleList){
                int listIndex = (int) d;
                for(DynamicField field : dynamicFields){
                    if(listIndex == field.getAttributeId()){
                        resultList.add(field);
                    }
                }
            }
            screen.showWelcomeScreen(welcome_screen_title, welcome_screen_message, resultList);
        }
    }

    /**
     * The switch has only a default branch, so the result is false for every app name.
     */
    public boolean isJobsearchEnabled(){
        AppName appName = AppConfig.Companion.getAppName(Config.getInstance().getAppId());
        switch (appName) {
            default:
                return false;
        }
    }

    /**
     * Sends the filled welcome fields with welcome_screen_confirm set. The welcome screen closes
     * only when the server reports success. A false success flag shows the server message, and an
     * HTTP error shows the "message" field of its JSON error body.
     */
    public void saveWelcomeScreenAttributes(List<DynamicField> fieldList){
        UserProfileDiff userProfileDiff = createUserProfileDiff(fieldList);
        userProfileDiff.welcome_screen_confirm = true;
        Server.getInstance().setProfileInfo(UserAuth.getAuthToken(screen.getContext()), userProfileDiff).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                screen.hideLoadingBar();
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        screen.hideWelcomeScreen();
                    } else { // User profile updated but status isn't success
                        if (response.body().getMessage() != null) {
                            ViewUtil.showTempErrorDialog(screen.getContext(), response.body().getMessage());
                        }
                    }
                } else {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            ViewUtil.showTempErrorDialog(screen.getContext(), jObjError.getString("message"));
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ViewUtil.showTempErrorDialog(screen.getContext(), t.toString());
            }
        });
    }

    /**
     * Removes duplicates through a HashSet, so DynamicField's equals and hashCode decide what
     * counts as a duplicate. The caller's list is cleared and refilled in set order, so its
     * original order is lost. Only filled fields are added, as resolved value and name.
     */
    private UserProfileDiff createUserProfileDiff(List<DynamicField> fieldList) {
        UserProfileDiff diff = new UserProfileDiff(new ArrayList<>());

        Set<DynamicField> set = new HashSet<>();
        set.addAll(fieldList);
        fieldList.clear();
        fieldList.addAll(set);

        for (DynamicField item : fieldList) {
            if (item.isFilled()) {
                diff.addAttribute(item.getResolvedValue(), item.getName());
            }
        }
        return diff;
    }

    /**
     * Requests pay and hours from 31 days before today up to today, both formatted as yyyy-MM-dd
     * in the device's default time zone. The start date is held in yesterday. Success opens the
     * pay screen. An HTTP error shows the "message" from its JSON error body, and a transport
     * error shows a dialog.
     */
    @SuppressLint("CheckResult")
    public void getPrismPayAndHours() {
        DateTime today = DateTime.now();
        DateTime yesterday = DateTime.now().minusDays(31);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Disposable subscription = Server.getInstance().getPrismPayAnyHours(
                UserAuth.getAuthToken(screen.getContext()),
                new PrismParams(
                        "12",
                        df.format(yesterday.toDate()),
                        df.format(today.toDate())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(
                        t -> ViewUtil.showTempErrorDialog(screen.getContext(), t.getMessage())
                ).subscribe(prismPayAndHoursResponse -> {
                    if (prismPayAndHoursResponse.isSuccessful()) {
                        screen.startPayAndHours(prismPayAndHoursResponse.body());
                    } else {
                        if (prismPayAndHoursResponse.errorBody() != null) {
                            try {
                                JSONObject jObjError = new JSONObject(prismPayAndHoursResponse.errorBody().string());
                                ViewUtil.showTempErrorDialog(screen.getContext(), jObjError.getString("message"));
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, Throwable::printStackTrace);
        subscriptions.add(subscription);
    }
    /**
     * Uses the selected marketplace's data, or the default one when none is selected. E.g. "both"
     * gives BOTH. A missing entry, a missing response or an unknown name all end in the catch and
     * return null.
     */
    public JS_VISBILITY_SCREEN getJobSearchVisibility(){
        InitialDataResponse initialDataResponse = (Config.getInstance().getSelectedMarketplaceInitialDataResponse() != null)? Config.getInstance().getSelectedMarketplaceInitialDataResponse() :Config.getInstance().getDefaultInitialDataResponse();
        try {
           return JS_VISBILITY_SCREEN.valueOf((initialDataResponse.getGeneralName("show_job_search_screen").getData_content()).toUpperCase());
        }catch (Exception e){
            Log.e("", e.getLocalizedMessage());
        }
        return null;
    }
    /**
     * Null when ConfigInfo has no value; an unknown name throws and also returns null, e.g. "work"
     * gives WORK.
     */
    public HIRING_TRACKER_SCREEN getHiringTracker(){
        try {

            return (ConfigInfo.getHiringTrackerSreen("show_hiring_tracker_screen") != null)?HIRING_TRACKER_SCREEN.valueOf((ConfigInfo.getHiringTrackerSreen("show_hiring_tracker_screen")).toUpperCase()): null;
        }catch (Exception e){
            Log.e("", e.getLocalizedMessage());
        }
        return null;
    }


    /**
     * Parses "app_ordered_links" into home menu items. The profile icon is hidden when any item's
     * first URL entry is of profile type and disabled. A missing entry, unparsable JSON or an item
     * with no URL data ends in the catch.
     */
    public void checkForProfileVisibility() {
        InitialDataResponse initialDataResponse = (Config.getInstance().getSelectedMarketplaceInitialDataResponse() != null)? Config.getInstance().getSelectedMarketplaceInitialDataResponse() :Config.getInstance().getDefaultInitialDataResponse();
        try {
            String link = initialDataResponse.getGeneralName("app_ordered_links").data_content;
            if (link != null) {
                Type listType = new TypeToken<ArrayList<HomeMenuItem>>() {
                }.getType();
                List<HomeMenuItem> menuItems = Server.serverGsonVelvotia.fromJson(link, listType);
                if (menuItems != null && menuItems.size() > 0) {
                    for (HomeMenuItem item : menuItems) {

                        if(item.getUrlData().get(0).getType() == HomeMenuItem.MenuType.profile && !(item.getUrlData().get(0).getEnabled())){
                            screen.hideProfileIcon();
                        }
                    }
                }
            }
            Log.d("","");
        }catch (Exception e){
            Log.d("","");
        }
    }


    /**
     * Reads "job_search_mobile_partner_id" from the "app_settings" JSON; Gson's untyped map holds
     * it as Double, hence the cast and intValue. That partner's base URL and authorization are
     * stored, and applyForDynamicJSJob sends the stored authorization. The base URL's key is
     * spelled as shown, so readers must use the same spelling. Any failure, such as a missing
     * entry or partner, is swallowed and leaves earlier values in place.
     */
    public void checkForDynamicJS(){
        InitialDataResponse initialDataResponse = (Config.getInstance().getSelectedMarketplaceInitialDataResponse() != null)? Config.getInstance().getSelectedMarketplaceInitialDataResponse() :Config.getInstance().getDefaultInitialDataResponse();
        try{
            String appSettingsJson = initialDataResponse.getGeneralName("app_settings").data_content;
            Gson gson = new Gson();
            Map<String, Object> tmpData = gson.fromJson(appSettingsJson, HashMap.class);
            Double partnerIdNumber = (Double)tmpData.get("job_search_mobile_partner_id");
            int partnerId = partnerIdNumber.intValue();
            MobilePartner jsMobilePartner = findMobilePartnerById(partnerId);
            DataManager.putStringValueWithKey("dyanmic_js_base_url", (String) jsMobilePartner.getPartnerInfo().get("base_url"));
            DataManager.putStringValueWithKey("dynamic_js_auth", (String) jsMobilePartner.getPartnerInfo().get("authorization"));
            if(jsMobilePartner.getPartnerInfo().get("filters") !=  null){
                // Round-trips the raw filters through JSON so Gson's untyped maps become typed
                // DynamicJSFilter objects.
                ConfigInfo.dynamicJSFilters = gson.fromJson(gson.toJson(jsMobilePartner.getPartnerInfo().get("filters")), new TypeToken<List<DynamicJSFilter>>() {}.getType());
            }

        }catch (Exception e){
            Log.d("","");
        }
    }


    /**
     * Reads the wait-alert switch and message from the partner with ID 1 and stores them, with the
     * message translated, for getApplicantId to use when no applicant exists. An enabled alert
     * also shows the forms button right away. A missing partner or a switch that is absent or not
     * a boolean throws inside the try, so nothing is stored.
     */
    public void checkForYourFormsButton(){
        try {
            MobilePartner empstreamPartner= findMobilePartnerById(1);
            boolean showAlert = (boolean) empstreamPartner.getPartnerInfo().get("show_wait_alert_enabled");
            String message = (String) empstreamPartner.getPartnerInfo().get("show_wait_alert_message");
            String translatedMessage =  LanguageManager.getInstance().getString(message);
            DataManager.putBoolValueWithKey("show_wait_alert_enabled", showAlert);
            DataManager.putStringValueWithKey("show_wait_alert_message", translatedMessage);

            if(showAlert){
                screen.hideLoadingBar();
                screen.setESWorkflowButtonVisibility(true, screen.getContext().getString(R.string.employ_your_form));
            }

        }catch (Exception e){
            Log.d("","");
        }

    }

}
