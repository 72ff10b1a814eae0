package com.velvotia.kellynow.provider.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.Direction;
import at.grabner.circleprogress.TextMode;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.SipApplication;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.activity.DeclineReasonActivity;
import com.velvotia.kellynow.provider.fragment.ProviderJobDetailsMapFragment;
import com.velvotia.kellynow.util.ReminderHelper;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.RemoveJobEvent;
import com.velvotia.serveturelibrary.eventBus.provider.AddRequestToCalendarEvent;
import com.velvotia.serveturelibrary.eventBus.provider.RequestUnavailableEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.DeclineReason;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.model.serverRequest.SubmitBreakRequest;
import com.velvotia.serveturelibrary.provider.activity.ManualTimeInputActivity;
import com.velvotia.serveturelibrary.provider.dialog.AlmostThereDialog;
import com.velvotia.serveturelibrary.provider.model.VelvotiaBreak;
import com.velvotia.serveturelibrary.provider.presenter.IProviderJobDetailsScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderJobDetailsPresenter;
import com.velvotia.serveturelibrary.provider.view.ProviderJobDetailsBottomButton;
import com.velvotia.serveturelibrary.provider.view.ProviderJobGeneralDataView;
import com.velvotia.serveturelibrary.provider.view.ProviderJobStatusView;
import com.velvotia.serveturelibrary.requester.activity.RangeConfirmationActivity;
import com.velvotia.serveturelibrary.server.PeopleNetServer;
import com.velvotia.serveturelibrary.server.callback.VelvotiaApiCallback;
import com.velvotia.serveturelibrary.service.ProviderJobsBinder;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.Constants;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.serveturelibrary.view.CountView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class ProviderJobDetailsActivity extends BaseActivity implements ProviderJobDetailsBottomButton.ButtonsListener,
        View.OnClickListener, IProviderJobDetailsScreen {


    public static final int TIME_INPUT_REQUEST_CODE = 10321;
    private static final int DECLINE_WITH_REASON = 1;

    public static final int CALL_PERMISSION_REQUEST = 200;

    private ProviderJobDetailsPresenter presenter;

    // View widgets
    private ProviderJobDetailsBottomButton providerJobDetailsBottomButton;
    private Toolbar toolbar;
    private View contentView;
    private FrameLayout progressBarContainer;
    private ProviderJobDetailsMapFragment providerJobDetailsMapFragment;
    private FrameLayout etaHolder;
    private View timeWorkedContainer;
    private TextView timeWorked;
    private ProviderJobGeneralDataView providerJobGeneralDataView;
    private ProviderJobStatusView providerJobStatusView;
    private RelativeLayout mapContainer;
    private Button btnPause;
    private Handler handler;
    private View bottomButtonContainer;
    private CircleProgressView circleProgressView;

    private View timeDetailsContainer;
    private CountView countView;
    private DynamicFieldFragment dynamicFieldFragment;
    private ScrollView scrollView;
    private Button ibDirection;

    // Timer
    private Timer timeWorkedTimer;
    private Timer etaTimer;
    private Timer responseTimeTimer;
    TextView responseTime;

    private ProviderJobsBinder binder;
    private ServiceConnection serviceConnection;
    private AlmostThereDialog almostThereDialog;

    private int acceptedEta = -1;

    // Decline reason
    private int declineReasonAttributeId;
    private int originalState = -1;
    private boolean declineReasonEnabled = false;
    private boolean declineReasonRequired = false;

    // Decline list for decline reason
    private ArrayList<DeclineReason> declineReasonArrayList = new ArrayList<>();

    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_job_details);
        setupViews();
        // Subscriptions are made before presenter exists. Delivery is observed on the main looper,
        // so handlers run only after onCreate has assigned presenter.
        subscribeOnRemoveRequestEvent();
        subscribeOnRequestDetailsRetrieved();
        subscribeOnRequestAddToCalendarEvent();
        subscribeOnRequestUnavailableEvent();
        subscribeOnRefreshDataEvent();

        // Opening from the check-in notification suppresses further notifications while this
        // screen is in front. onPause turns them back on.
        if (getIntent().hasExtra("action") && getIntent().getStringExtra("action").equals("checkin_notification")) {
            SipApplication.shouldShowNotification = false;
        }

        Request request = null;
        if (getIntent().hasExtra("request")) {
            request = getIntent().getParcelableExtra("request");
        }

        int requestId;
        if (request != null) {
            setCurrentJobInstanceId(request.getJobInstanceId());
            requestId = request.getRequestId();
        } else {
            // Without a parcelled request, the id comes from the notification extra. A value of -1
            // means neither source supplied one.
            requestId = getIntent().getIntExtra("id_from_notification", -1);
        }

        // The alert offers close, but construction continues below so that the presenter and the
        // service binding still exist.
        if (requestId == -1) {
            ViewUtil.showAlertDialog(this,
                    LanguageManager.getInstance().getString("general_warning_popup_title"),
                    LanguageManager.getInstance().getString("general_network_error_message"),
                    LanguageManager.getInstance().getString("general_ok"), null, this::close, null);
        }
        presenter = new ProviderJobDetailsPresenter(this, requestId, getIntent());
        handler = new Handler();

        // binder stays null until the service connects. Accept, decline, check-in and refresh all
        // dereference it, so they assume the connection has completed.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                binder = (ProviderJobsBinder) iBinder;
                // The first details load is triggered by the connection, because the refresh goes
                // through the bound service.
                updateDetails();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };

        bindService(new Intent(this, ProviderJobsPushService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    private void setupViews() {
        toolbar = findViewById(io.intercom.android.R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString("provider_job_details_title"));
        toolbar.setContentDescription(LanguageManager.getInstance().getString("provider_job_details_title"));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationContentDescription(R.string.back_button_title);

        toolbar.setNavigationOnClickListener(view -> presenter.navigateBack());
        providerJobDetailsBottomButton = findViewById(R.id.provider_job_details_bottom_button);
        bottomButtonContainer = findViewById(R.id.provider_job_details_bottom_button_container);
        timeDetailsContainer = findViewById(R.id.provider_job_details_times_container);
        dynamicFieldFragment = (DynamicFieldFragment) getSupportFragmentManager()
                .findFragmentById(R.id.provider_job_details_dynamic_fragment);
        responseTime = findViewById(R.id.provider_job_details_response_time);
        countView = findViewById(R.id.provider_job_details_eta_count);
        providerJobGeneralDataView = findViewById(R.id.provider_job_general_data_view);
        providerJobStatusView = findViewById(R.id.provider_job_details_status);
        TextView expirestv = findViewById(R.id.tvExpiresLabel);
        expirestv.setText(LanguageManager.getInstance().getString("label_expires"));
        scrollView = findViewById(R.id.provider_job_details_scroll_view);
        contentView = findViewById(R.id.provider_job_details_content);
        progressBarContainer = findViewById(R.id.provider_job_details_progress);
        providerJobDetailsMapFragment = (ProviderJobDetailsMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.provider_job_details_map_fragment);
        btnPause = findViewById(R.id.btn_pause);
        btnPause.setText(LanguageManager.getInstance().getString("btn_go_on_break"));
        btnPause.setOnClickListener(view -> presenter.handleBreakRequest());
        etaHolder = findViewById(R.id.provider_job_details_eta_holder);
        etaHolder.setVisibility(View.GONE);
        timeWorkedContainer = findViewById(R.id.provider_job_details_time_worked_container);
        timeWorked = findViewById(R.id.provider_time_worked);
        startTimeWorkedBlinkAnimation();

        ibDirection = findViewById(R.id.direction_button);
        ibDirection.setContentDescription(LanguageManager.getInstance().getString("content_description_directions_button"));
        ibDirection.setOnClickListener(v -> presenter.showDirectionsWithGoogleMaps());

        circleProgressView = findViewById(R.id.circleProgressView);
        mapContainer = findViewById(R.id.mapLayout);
        mapContainer.setVisibility(View.INVISIBLE);
    }

    private void setCurrentJobInstanceId(int jobInstanceId) {
        ((SipApplication)getApplication()).setCurrentJobInstanceId(jobInstanceId);
    }

    @Override
    public void setCurrentRequestIdToApplication(int requestId) {
        ((SipApplication)getApplication()).setCurrentRequestId(requestId);
    }

    private void startTimeWorkedBlinkAnimation() {
        // Fades between 20% and full opacity over 800 ms, reversing forever, which gives a 1.6 s
        // blink cycle.
        AlphaAnimation animation = new AlphaAnimation(0.2f, 1);
        animation.setDuration(800);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        timeWorked.startAnimation(animation);
    }

    private void onRequestDetailsEvent(RequestUpdateEvent requestUpdateEvent) {
        hideLoadingBar();

        // The event bus is shared by all requests, so only updates for the request shown here are
        // applied.
        if (requestUpdateEvent.getRequest().getRequestId() == presenter.getRequestId()) {
            Request request = requestUpdateEvent.getRequest();

            List<Attribute> serviceRequestAttributesList = request.getActionAttributes().getServiceRequestAttributes();
            List<Attribute> declineReasonAttributeList = request.getActionAttributes().getDeclineReasonAttribute();
            if (declineReasonAttributeList != null && declineReasonAttributeList.size() > 0) {
                // Decline-reason attributes are appended to the service attributes so that the
                // factory below builds their fields together.
                serviceRequestAttributesList.addAll(declineReasonAttributeList);
                // The id is taken from the first decline-reason attribute.
                declineReasonAttributeId = declineReasonAttributeList.get(0).getAttributeId();
            }

            setDeclineChoiceList(DynamicFieldsFactory
                    .createFromActionAttributesForServiceRequest(serviceRequestAttributesList), declineReasonAttributeId);

            if (request.getStatusType() == 4 || request.getStatusType() == 3) {
                mapContainer.setVisibility(DataManager.configInfo.isHideAddress() ? View.GONE : View.VISIBLE);
            }

            // Reports "committed" to the caller for every state except awaiting response (3, 4)
            // and interest (8, 9). It also stays silent if this screen earlier showed an unapplied
            // interest (originalState 8 or 9).
            if (!(request.getStatusType() == 4 || request.getStatusType() == 3 || request.getStatusType() == 8 || request.getStatusType() == 9) && originalState != 9 && originalState != 8) {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putBoolean("committed", true);
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
            }

            if (request.getStatusType() == 5) {
                setBreakButtonVisibility(View.GONE);
            }

            presenter.onSingleRequestUpdated(request);
            presenter.getProfileDetails(request.getRequestId());

            // Launched with "declined" set, the screen goes straight into the change/replace flow
            // once details arrive.
            if (getIntent().getExtras().getBoolean("declined", false)) {
                presenter.changeButtonClicked(true);
            }
        }
    }

    public void subscribeOnRequestDetailsRetrieved() {
        Disposable disposable = EventBus.Companion.getInstance().getRequestUpdateEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestDetailsEvent, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    public void subscribeOnRefreshDataEvent() {
        Disposable disposable = EventBus.Companion.getInstance().getRefreshDataEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshDataEvents -> {

                    for (RefreshDataEvent refreshDataEvent : refreshDataEvents) {
                        // Only refresh type 2 reloads this screen's details, and a batch
                        // containing several type-2 events reloads once per event.
                        if (refreshDataEvent.getDataToRefresh() == 2) {
                            updateDetails();
                        }
                    }
                }, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    private void subscribeOnRemoveRequestEvent() {
        Disposable disposable = EventBus.Companion.getInstance().getRemoveJobEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((RemoveJobEvent removeJobEvent) -> presenter.onRequestRemoved(removeJobEvent.getRequestId()),
                        Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    private void subscribeOnRequestAddToCalendarEvent() {
        Disposable disposable = EventBus.Companion.getInstance().getAddRequestToCalendarEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestAddToCalendarEvent, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    private void subscribeOnRequestUnavailableEvent() {
        Disposable disposable = EventBus.Companion.getInstance().getRequestUnavailableEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestUnavailableEvent, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    private void updateDetails() {
        binder.refreshRequestDetails(presenter.getRequestId());
    }

    private void onRequestAddToCalendarEvent(AddRequestToCalendarEvent addRequestToCalendarEvent) {
        presenter.addRequestToCalendar(addRequestToCalendarEvent.getRequest());
    }

    @Override
    public void showTimeWorked() {
        timeWorkedContainer.setVisibility(View.VISIBLE);
        // Both timers are cancelled first so that only one task writes to circleProgressView. The
        // committed-session countdown would otherwise overwrite the worked-time text.
        if (timeWorkedTimer != null)
            timeWorkedTimer.cancel();
        if (etaTimer != null)
            etaTimer.cancel();
        timeWorkedTimer = new Timer();
        // TimerTask runs on a background thread, so every view change is posted back with
        // runOnUiThread. The task ticks every second starting immediately.
        timeWorkedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (presenter != null) {
                    Request request = presenter.getRequest();
                    long checkinTime = request.getLocalCheckInDateTime().getMillis();

                    // A check-in time still in the future shows the "checked in at" text and a
                    // zero ring instead of a negative duration.
                    if (System.currentTimeMillis() < checkinTime) {
                        runOnUiThread(() -> {
                            timeWorked.setText(LanguageManager.getInstance().getString("checked_in_at", new String[]{request.getRequestTime()}));
                            circleProgressView.setText(ViewUtil.createDurationStringFromMillis(0));
                            circleProgressView.setValue(0);

                        });
                    } else {
                        long breaksMillis = presenter.getSumBreakInMillis();
                        // While on break, the clock is frozen at the last break start, so the
                        // displayed time stops advancing until the break ends.
                        long currentTime = presenter.getRequest().getOnBreak() != null
                                ? request.getLocalLastBreakStartTime().getMillis()
                                : System.currentTimeMillis();
                        // Worked time is elapsed time since check-in minus completed breaks. For
                        // example, check-in at 09:00, now 11:30 and 20 minutes of breaks give
                        // 7,800,000 ms (2h10m).
                        final long timeWorkedInMillis = (currentTime - checkinTime) - breaksMillis;

                        Log.d("Time Worked", ViewUtil.createDurationStringFromMillis(timeWorkedInMillis));

                        runOnUiThread(() -> {
                            timeWorked.setText(ViewUtil.createDurationStringFromMillis(timeWorkedInMillis));
                            circleProgressView.setText(ViewUtil.createDurationStringFromMillis(timeWorkedInMillis));
                            // The ring value is in whole seconds (7,800,000 ms becomes 7800). It
                            // is measured against the max set in showTimerGraphicForActiveSession.
                            circleProgressView.setValue(timeWorkedInMillis / 1000);
                        });
                    }
                }
            }
        }, 0, 1000);
    }

    @Override
    public void startReviewActivity() {
        FirebaseEventLogger.logEvent(this, "prov_job_end_press", null);
        resetScroll();
        Intent intent = new Intent(this, ProviderReviewActivity.class);
        intent.putExtra("request", presenter.getRequest());
        startActivity(intent);
        finish();
    }

    @Override
    public void showLoadingBarKeepContent() {
        progressBarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeNavigateToApplied() {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putBoolean(getString(R.string.applied), true);
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void hideTimeWorked() {
        timeWorkedContainer.setVisibility(View.GONE);
        if (timeWorkedTimer != null)
            timeWorkedTimer.cancel();
    }

    public void setDeclineChoiceList(List<DynamicField> dynamicFields, int declineReasonAttributeId) {
        getChoiceList(dynamicFields);
        this.declineReasonAttributeId = declineReasonAttributeId;
    }

    /**
     * Every single-choice list field enables decline reasons. If there are several, the last one
     * decides "required", and the choices of all of them are appended.
     */
    private void getChoiceList(List<DynamicField> dynamicFields) {
        declineReasonArrayList.clear();
        for (int i = 0; i < dynamicFields.size(); i++) {
            if (dynamicFields.get(i) instanceof SingleListDynamicField) {
                declineReasonEnabled = true;
                declineReasonRequired = dynamicFields.get(i).isRequired();
                List<ListChoice> listChoiceFromDynamicFields = ((SingleListDynamicField) dynamicFields.get(i)).getChoiceList();
                if (listChoiceFromDynamicFields != null) {
                    for (ListChoice tempChoice : listChoiceFromDynamicFields) {
                        declineReasonArrayList.add(new DeclineReason(tempChoice.getId(), tempChoice.getName()));
                    }
                }
            }
        }
    }

    private void configEtaWidget(Request request) {
        if (request.getWhenType() == 2) {
            etaHolder.setVisibility(View.VISIBLE);
        }

        // The hide check comes after the show check, so states 1, 2 and 5 and above hide the ETA
        // even for when-type 2.
        if (request.getStatusType() == 2 || request.getStatusType() >= 5 || request.getStatusType() == 1) {
            countView.hideControls();
            etaHolder.setVisibility(View.GONE);
        }

        // The count starts at the minutes left until the maximum ETA.
        int count = ModelUtil.millisLeftToMinutes(request.getMaxEtaTime());
        countView.setCount(count);
    }
    
    private void updateCircleProgressBarTime() {
        if (etaTimer != null) {
            etaTimer.cancel();
        }
        etaTimer = new Timer();
        etaTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long millisLeft = presenter.getRequest().getLocalRequestDateTime().getMillis()
                                - System.currentTimeMillis();
                        circleProgressView.setText(ViewUtil.createDurationStringFromMillis(millisLeft));
                    }
                });
            }
        }, 0, 1000);
    }

    private void updateEtaWidgets() {
        int count = ModelUtil.millisLeftToMinutes(presenter.getRequest().getMaxEtaTime());
        // ETA counts are only ever lowered, never raised. As the max ETA shrinks over time, a
        // chosen value above it is pulled down.
        if (countView.getCount() > count)
            countView.setCount(count);
        if (almostThereDialog != null && almostThereDialog.getCountView().getCount() > count)
            almostThereDialog.getCountView().setCount(count);
    }

    @Override
    public void onJobAcceptClicked() {
        FirebaseEventLogger.logEvent(this, "prov_accept_press", null);
        final Request request = presenter.getRequest();
        // When-type 2 accepts with an ETA picked in a dialog. Other types accept after confirming
        // the location, date and time.
        if (request.getWhenType() == 2) {
            almostThereDialog = new AlmostThereDialog();

            final int count = ModelUtil.millisLeftToMinutes(presenter.getRequest().getMaxEtaTime());
            int currentCount = countView.getCount();
            // The initial dialog value is capped at the current max ETA.
            if (currentCount > count) {
                countView.setCount(count);
                currentCount = count;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("count", currentCount);
            almostThereDialog.setArguments(bundle);
            almostThereDialog.setCount(currentCount);

            almostThereDialog.setOnClickListener((dialog, which) -> {
                if (which == 0) {
                    int typedCount = almostThereDialog.getCountView().getCount();
                    // An ETA above the max is rejected with a toast, and nothing is sent.
                    if (typedCount > count) {
                        Toast.makeText(ProviderJobDetailsActivity.this, "ETA cannot be less than the max ETA", Toast.LENGTH_LONG).show();
                    } else {
                        showLoadingBar();
                        acceptedEta = typedCount;
                        binder.acceptJob(presenter.getRequestId(), almostThereDialog.getCountView().getCount(), new VelvotiaApiCallback() {
                            @Override
                            public void onSuccess() {

                            }
                            @Override
                            public void onError(String errorMessage) {
                                ViewUtil.showTempErrorDialog(ProviderJobDetailsActivity.this, errorMessage);
                            }
                        });
                    }
                }
                resetScroll();
            });
            almostThereDialog.show(getSupportFragmentManager(), "almost_there_dialog");
        } else {
            // Alert user about what day, time and address they are committing to.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle(LanguageManager.getInstance().getString("almost_there_title"));
            alertDialog.setMessage(LanguageManager.getInstance().getString("job_details_alert_message",
                    new String[] {
                            presenter.getRequest().getLocation(),
                            presenter.getRequest().getRequestDateString() + " " + presenter.getRequest().getRequestTime()
                    }));

            alertDialog.setPositiveButton(LanguageManager.getInstance().getString("accept_job_button"), (dialog, which) -> {
                showLoadingBarKeepContent();
                // -1 is sent as the ETA when no ETA applies.
                binder.acceptJob(presenter.getRequestId(), -1, new VelvotiaApiCallback() {
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError(String errorMessage) {
                        ViewUtil.showTempErrorDialog(ProviderJobDetailsActivity.this, errorMessage);
                    }
                });
                dialog.dismiss();
            });

            alertDialog.setNegativeButton(LanguageManager.getInstance().getString("alert_popup_cancel"), (dialog, which) -> {
                dialog.dismiss();
            });

            AlertDialog dialog = alertDialog.create();
            dialog.show();
        }
    }

    @Override
    public void onJobDeclinedClicked() {

        // With decline reasons configured, the choice happens in DeclineReasonActivity, and its
        // result arrives in onActivityResult under DECLINE_WITH_REASON.
        if (declineReasonEnabled) {
            // Show confirmation screen
            Intent declineReasonIntent = new Intent(this, DeclineReasonActivity.class);
            declineReasonIntent.putParcelableArrayListExtra("decline_list", declineReasonArrayList);
            declineReasonIntent.putExtra("required", declineReasonRequired);
            startActivityForResult(declineReasonIntent, DECLINE_WITH_REASON);
        } else {
            FirebaseEventLogger.logEvent(this, "prov_decline_press", null);
            // Pop confirmation dialog, without reason input
            AlertDialog.Builder declineDialog = new AlertDialog.Builder(this);
            declineDialog.setTitle("Hold On");
            declineDialog.setMessage(LanguageManager.getInstance().getString("provider_job_details_decline_message"));
            declineDialog.setNegativeButton(LanguageManager.getInstance().getString("alert_popup_back"), (DialogInterface.OnClickListener) (dialog, which) -> {
                dialog.dismiss();
            });

            declineDialog.setPositiveButton(LanguageManager.getInstance().getString("alert_popup_OK"), (DialogInterface.OnClickListener) (dialog, which) -> {
                dialog.dismiss();
                // Declining without a reason sends 0 for both the reason and the attribute id. The
                // screen finishes only on success.
                binder.declineJob(presenter.getRequestId(), 0, 0, new VelvotiaApiCallback() {
                    @Override
                    public void onSuccess() {
                        finish();
                    }
                    @Override
                    public void onError(String errorMessage) {
                        ViewUtil.showTempErrorDialog(ProviderJobDetailsActivity.this, errorMessage);
                    }
                });
            });

            declineDialog.show();
        }
    }

    @Override
    public void onCheckInClick() {
        presenter.handleCheckInClick();
    }

    @Override
    public void onEndJobClick() {
        presenter.handleEndJobClick();
    }

    @Override
    public void onApplyClick() {
        presenter.handleApplyClick();
    }

    @Override
    public void onInterestDeclineClicked() {
        presenter.handleInterestDeclineClick();
    }

    @Override
    public void onInterestRemoveClicked() {
        presenter.handleInterestRemoveClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SipApplication.shouldShowNotification = true;
    }

    private static String createStringFromArray(String[] strings) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String string : strings) {
            stringBuilder.append(string);
            stringBuilder.append(", ");
        }
        stringBuilder.delete(stringBuilder.length() - 3, stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    @Override
    protected void onDestroy() {
        // Unbinding here pairs with bindService in onCreate. Clearing the subscriptions stops bus
        // callbacks into this destroyed activity.
        unbindService(serviceConnection);
        subscriptions.clear();
        if (timeWorkedTimer != null)
            timeWorkedTimer.cancel();
        if (etaTimer != null)
            etaTimer.cancel();
        if (responseTimeTimer != null)
            responseTimeTimer.cancel();
        SipApplication sipApplication = (SipApplication) getApplication();
        // 0 resets the application's record of the request and job instance on display.
        sipApplication.setCurrentRequestId(0);
        sipApplication.setCurrentJobInstanceId(0);
        super.onDestroy();
    }

    private void resetScroll() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onClick(View view) {
        FirebaseEventLogger.logEvent(this, "prov_job_replace_press", null);
        presenter.changeButtonClicked(false);
    }

    private void onRequestUnavailableEvent(RequestUnavailableEvent requestUnavailableEvent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage(requestUnavailableEvent.getMessage());
        // Not cancelable, so the user must press OK, which closes the screen.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            close();
        });
        builder.create().show();
    }

    @Override
    public void requestCallPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // If a rationale would be shown, the user is sent to app settings instead of being
            // asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(ProviderJobDetailsActivity.this,
                    Manifest.permission.CALL_PHONE)) {
                navigateToAppSettings();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PERMISSION_REQUEST);
            }
        }
    }

    @Override
    public void checkIn(boolean isGeoActivated) {
        showLoadingBar();
        binder.checkIn(presenter.getRequestId(), LocationUtil.getUserLocation(), new VelvotiaApiCallback() {
            @Override
            public void onSuccess() {
                // After a successful check-in, its pending reminder is removed. All sessions are
                // also told to refresh, and the request id is stored as the checked-in one.
                ReminderHelper.deleteCheckInOutReminder(presenter.getRequest(), ProviderJobDetailsActivity.this.getContext());
                resetScroll();
                // The break button appears only when the external time service is enabled or the
                // request allows mobile breaks.
                if (PeopleNetServer.isServiceEnabled() || presenter.getRequest().isMobileBreak()) {
                    btnPause.setVisibility(View.VISIBLE);
                }

                RefreshDataEvent refreshDataEvent = new RefreshDataEvent();

                refreshDataEvent.setTypeAllSessions();

                EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Arrays.asList(refreshDataEvent)));

                DataManager.putIntegerValueWithKey("user_checked_in_request_id", presenter.getRequestId());
            }

            @Override
            public void onError(String errorMessage) {
                ViewUtil.showTempErrorDialog(ProviderJobDetailsActivity.this, errorMessage);
            }
        });
    }

    @Override
    public void startRangeAlertActivity(double distance) {
        Intent intent = new Intent(this, RangeConfirmationActivity.class);
        intent.putExtra("distance", distance);
        intent.putExtra("color", ContextCompat.getColor(this, R.color.primary));
        intent.putExtra("request", presenter.getRequest());
        startActivityForResult(intent, Constants.FOR_RESULT_RANGE_ACTIVITY);
    }

    @Override
    public void removeRequestFromService(int API) {
        binder.cancelRequest(presenter.getRequestId());
    }

    @Override
    public List<Request> getAllRequestFromService() {
        return binder.getSessions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CALL_PERMISSION_REQUEST:
                // A grant places the call right away. A denial with "don't ask again" set (no
                // rationale any more) sends the user to app settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.callRequester();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                            navigateToAppSettings();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private static class CalendarInfo {
        /**
         * Default entry meaning no calendar is chosen. Its id -1 is outside the ids a provider row
         * holds.
         */
        int id = -1;
        String name = "Do not Save To Calendar";
    }

    private List<CalendarInfo> getCalendars() {
        List<CalendarInfo> calendarList = new ArrayList<>();
        String[] projection = new String[]{"_id", "name"};
        Uri calendars = Uri.parse("content://com.android.calendar/calendars");
        Cursor managedCursor = getContentResolver().query(calendars, projection, null, null, null);

        if (managedCursor.moveToFirst()) {
            int nameCol = managedCursor.getColumnIndex(projection[1]);
            int idCol = managedCursor.getColumnIndex(projection[0]);
            do {
                String calName = managedCursor.getString(nameCol);
                String calID = managedCursor.getString(idCol);
                int myCalendarId = Integer.valueOf(calID);

                CalendarInfo info = new CalendarInfo();
                info.name = calName;
                info.id = Integer.valueOf(calID);
                // Calendars without a name are skipped.
                if (info.name != null) {
                    calendarList.add(info);
                }
            } while (managedCursor.moveToNext());
            managedCursor.close();
        }
        return calendarList;
    }

    @Override
    public void hideLoadingBar() {
        contentView.setVisibility(View.VISIBLE);
        progressBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingBar() {
        contentView.setVisibility(View.GONE);
        progressBarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateUI(Request request) {
        Log.i("Request", "init views");
        request.infoPrintStatus();
        providerJobStatusView.setRequestType(request.getWhenType());

        // Any state other than 3 stops the response countdown.
        if (request.getStatusType() != 3) {
            if (responseTimeTimer != null) {
                responseTimeTimer.cancel();
                responseTimeTimer = null;
            }
        }

        switch (request.getStatusType()) {
            // Status 4 sets its address and manual-time state, then falls through to share all of
            // status 3's awaiting-response setup.
            case 4:
                providerJobGeneralDataView.setAddressName(request.getShortAddress());
                mapContainer.setVisibility(DataManager.configInfo.isHideAddress() ? View.GONE : View.VISIBLE);
                if (DataManager.configInfo.isHideAddress()) {
                    providerJobGeneralDataView.showAddress(false);
                }
                providerJobGeneralDataView.setManualTimeVisibility(View.GONE);
                // fall through!
            case 3:
                providerJobStatusView.setStatusAwaitingResponse(request.getStatusTitle());
                providerJobStatusView.getActionButton().setVisibility(View.GONE);
                final TextView responseTime = findViewById(R.id.provider_job_details_response_time);

                // The countdown timer is created only when none is running, so later updates do
                // not stack a second timer.
                if (responseTimeTimer == null) {
                    responseTimeTimer = new Timer();
                    responseTimeTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer callbacks run off the main thread, so text and ETA updates are
                            // posted through handler.
                            handler.post(() -> {
                                responseTime.setText(ViewUtil.createDurationStringFromMillis(request.getTimeTilExpires()));
                                updateEtaWidgets();
                            });
                        }
                    }, 0, 1000);
                }
                providerJobDetailsBottomButton.setAcceptDeclineJobButtons(this);
                hideTimerGraphic();
                providerJobGeneralDataView.setAddressName(request.getShortAddress());
                mapContainer.setVisibility(DataManager.configInfo.isHideAddress() ? View.GONE : View.VISIBLE);
                if (DataManager.configInfo.isHideAddress()) {
                    providerJobGeneralDataView.showAddress(false);
                }

                break;
            case 2:
                timeDetailsContainer.setVisibility(View.GONE);
                providerJobStatusView.setStatusHired(request.getStatusTitle());
                providerJobStatusView.getActionButton().setOnClickListener(this);
                providerJobDetailsBottomButton.setCheckInButton(this);
                showTimerGraphicForCommittedSession();
                updateCircleProgressBarTime();
                bottomButtonContainer.setVisibility(request.isCheckInEnabled() ? View.VISIBLE : View.GONE);
                break;
            // A completed service ends here. An incomplete one falls through to the active-session
            // setup under case 1.
            case 5:
                providerJobGeneralDataView.setManualTimeVisibility(View.GONE);
                toolbar.getMenu().clear();
                hideTimeWorked();
                hideTimerGraphic();
                if (request.isServiceComplete()) {
                    timeDetailsContainer.setVisibility(View.GONE);
                    providerJobStatusView.setStatusCompleted(request.getStatusTitle());
                    bottomButtonContainer.setVisibility(View.GONE);
                    break;
                }
                // An incomplete service is shown as still active
            case 1:
                showTimeWorked();
                showTimerGraphicForActiveSession();
                presenter.checkIfRequestIsPaused();
                timeDetailsContainer.setVisibility(View.GONE);
                providerJobStatusView.setStatusActive(request.getStatusTitle());
                providerJobDetailsBottomButton.setEndJobButton(this);
                toolbar.getMenu().clear();
                break;
            case 7:
                providerJobGeneralDataView.setManualTimeVisibility(View.GONE);
                toolbar.getMenu().clear();
                hideTimeWorked();
                hideTimerGraphic();
                timeDetailsContainer.setVisibility(View.GONE);
                providerJobStatusView.setStatusCancelled(request.getCancelledReason());
                bottomButtonContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Interest states 8 and 9 override the toolbar title and bottom buttons set above. Applied
        // offers removal; unapplied offers apply/decline.
        if (request.getStatusType() == 8 || request.getStatusType() == 9) {
            providerJobGeneralDataView.setManualTimeVisibility(View.GONE);
            if (request.isApplied()) {
                toolbar.setTitle(LanguageManager.getInstance().getString("provider_job_details_title_applied"));
                toolbar.setContentDescription(LanguageManager.getInstance().getString("provider_job_details_title_applied"));
                providerJobStatusView.setStatusInterestApplied(getString(R.string.applied_screen_title));
                providerJobDetailsBottomButton.setRemoveInterestButton(this);
                timeDetailsContainer.setVisibility(View.GONE);
            } else {
                toolbar.setTitle(LanguageManager.getInstance().getString("provider_job_details_title_apply"));
                toolbar.setContentDescription(LanguageManager.getInstance().getString("provider_job_details_title_apply"));
                providerJobStatusView.setStatusInterestAvailable(getString(R.string.apply_screen_title));
                providerJobDetailsBottomButton.setApplyInterestButtons(this);
                timeDetailsContainer.setVisibility(View.GONE);
                // Remembered so that later details events do not report "committed" for a job
                // first seen as an open interest.
                originalState = request.getStatusType();
            }
        } else {
            toolbar.setTitle(LanguageManager.getInstance().getString("provider_job_details_title"));
            toolbar.setContentDescription(LanguageManager.getInstance().getString("provider_job_details_title"));
        }

        LatLng requestLocation = request.getLatLng();

        providerJobDetailsMapFragment.setJobLocation(requestLocation);

        // Outside awaiting response, the full location and address are always shown, along with
        // the map. States 3 and 4 keep the short address and follow the hide-address setting.
        if (request.getStatusType() != 4 && request.getStatusType() != 3) {
            providerJobGeneralDataView.setAddressName(request.getLocation());
            providerJobGeneralDataView.setAddress(request.getAddress());
            providerJobGeneralDataView.showAddress(true);
            mapContainer.setVisibility(View.VISIBLE);
        }

        providerJobGeneralDataView.setAddress(request.getAddress());

        providerJobGeneralDataView.setContactButtonClickListener(view -> {
            FirebaseEventLogger.logEvent(this, "prov_job_contact_press", null);
            ViewUtil.showContactPopupWindow(view, request.getRequesterFirstName(),
                    ConfigInfo.getContactButtonDisplayType("contact_button_method"),
                    new ViewUtil.ContactPopupListener() {
                        @Override
                        public void onCallClicked() {
                            presenter.callRequester();
                        }

                        @Override
                        public void onTextClicked() {
                            presenter.sendSMS();
                        }
                    });
        });
        providerJobGeneralDataView.setOnManualTimeEntryClicked(view -> {
            // Manual time entry is blocked while a break is open, since its end time is not yet
            // known.
            if (presenter.isOnBreak()) {
                showAlertDialog(LanguageManager.getInstance().getString(R.string.manual_time_entry_incomplete_break));
            } else {
                Intent intent = new Intent(this, ManualTimeInputActivity.class);
                intent.putExtra("request", presenter.getRequest());
                startActivityForResult(intent, TIME_INPUT_REQUEST_CODE);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }
        });
        responseTime.setText(ViewUtil.minutesCountToTime(request.getRequestWait()));
        configEtaWidget(request);
        providerJobGeneralDataView.setJobNameText(request.getJobPosition());
        providerJobGeneralDataView.setDateRangeText(request.getRequestDateString());
        providerJobGeneralDataView.setTimeRangeText(request.getRequestTime());
        providerJobGeneralDataView.setHoursText(request.getDurationString());
        providerJobGeneralDataView.setMainColor(ColorUtil.getPrimaryColor());
        providerJobGeneralDataView.setShiftsText(request.getDayText());

        // Runs after the unconditional setAddress above, so the hide-address setting still wins
        // for states 3 and 4.
        if (request.getStatusType() == 4 || request.getStatusType() == 3) {
            providerJobGeneralDataView.showAddress(!DataManager.configInfo.isHideAddress());
        }

        DynamicFieldManager dynamicFieldManager = new DynamicFieldManager(this, presenter.removeAttributes(), false);
        dynamicFieldFragment.setDynamicFieldManager(dynamicFieldManager);

        if (request.isShiftless()) {
            providerJobGeneralDataView.setShiftless(request);
        }
        hideLoadingBar();

        // Config checks run last so that they override the per-state visibility chosen above.
        if (!ConfigInfo.shouldShowTime()) {
            circleProgressView.setVisibility(View.GONE);
            timeDetailsContainer.setVisibility(View.GONE);
            providerJobGeneralDataView.setTimeRangeVisibility(false);
        }

        if (!ConfigInfo.shouldShowDate()) {
            providerJobGeneralDataView.setDateRangeText("");
        }
    }

    private void showTimerGraphicForCommittedSession() {
        circleProgressView.setBarWidth(ViewUtil.convertSpToPixels(2, this));
        circleProgressView.setRimWidth(ViewUtil.convertSpToPixels(2.5f, this));
        circleProgressView.setBarColor(ContextCompat.getColor(this, android.R.color.white));
        circleProgressView.setRimColor(ContextCompat.getColor(this, android.R.color.white));
        circleProgressView.setFillCircleColor(ContextCompat.getColor(this, R.color.map_overlay_background));
        circleProgressView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        circleProgressView.setTextMode(TextMode.TEXT);
        // Countdown to the request start, and negative once the start time has passed.
        // updateCircleProgressBarTime refreshes it every second.
        long millisLeft = presenter.getRequest().getLocalRequestDateTime().getMillis() - System.currentTimeMillis();
        circleProgressView.setText(ViewUtil.createDurationStringFromMillis(millisLeft));
        circleProgressView.setTextSize(ViewUtil.convertSpToPixels(8, this));
        circleProgressView.setShowTextWhileSpinning(true);
        circleProgressView.setSpinSpeed(3.0F);
        circleProgressView.setSpinningBarLength(30.0F);
        circleProgressView.setShowTextWhileSpinning(true);
        circleProgressView.setSpinBarColor(ContextCompat.getColor(this, R.color.primary_green));
        circleProgressView.setDirection(Direction.CW);
        // Committed sessions show an endless spinner with the countdown text instead of a filling
        // ring.
        circleProgressView.spin();
        circleProgressView.setVisibility(View.VISIBLE);
    }

    private void showTimerGraphicForActiveSession() {
        circleProgressView.setBarWidth(ViewUtil.convertSpToPixels(4, this));
        circleProgressView.setRimWidth(ViewUtil.convertSpToPixels(4, this));
        circleProgressView.setBarColor(ContextCompat.getColor(this, R.color.status_green));
        circleProgressView.setRimColor(ContextCompat.getColor(this, android.R.color.white));
        circleProgressView.setFillCircleColor(ContextCompat.getColor(this, R.color.map_overlay_background));
        circleProgressView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        circleProgressView.setTextMode(TextMode.TEXT);
        circleProgressView.setText(ViewUtil.createDurationStringFromMillis(0));
        circleProgressView.setTextSize(ViewUtil.convertSpToPixels(10, this));
        circleProgressView.setDirection(Direction.CW);
        circleProgressView.setValue(0);
        // The ring's maximum for an active session. The value set in showTimeWorked is in seconds.
        circleProgressView.setMaxValue(presenter.getRequest().getDuration() * 60);
        circleProgressView.setVisibility(View.VISIBLE);
    }

    private void hideTimerGraphic() {
        circleProgressView.setVisibility(View.GONE);
    }

    @Override
    public void showRequestCanceledAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(LanguageManager.getInstance().getString("alert_popup_offer_cancelled"));
        builder.setPositiveButton(LanguageManager.getInstance().getString("alert_popup_OK"), (dialog, which) -> dialog.dismiss());
        // Any dismissal, including the OK button, closes the screen.
        builder.setOnDismissListener(dialog -> finish());
        builder.create().show();
    }

    @Override
    public void navigateToAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 667);
    }

    @Override
    public void setBreakButtonText(String text) {
        btnPause.setText(text);
    }

    @Override
    public void disableCheckOutButton() {
        providerJobDetailsBottomButton.setEndJobButtonEnabled(false);
    }

    @Override
    public void enableCheckOutButton() {
        providerJobDetailsBottomButton.setEndJobButtonEnabled(true);
    }

    @Override
    public void setBreakButtonVisibility(int visibility) {
        btnPause.setVisibility(visibility);
    }

    public void declineJob(int reason) {
        // The attribute id is the one captured from the decline-reason attributes of the last
        // details event.
        binder.declineJob(presenter.getRequestId(), reason, declineReasonAttributeId, new VelvotiaApiCallback() {
            @Override
            public void onSuccess() {
                finish();
            }
            @Override
            public void onError(String errorMessage) {
                ViewUtil.showTempErrorDialog(ProviderJobDetailsActivity.this, errorMessage);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Range-confirmation result. On OK the geo check-in proceeds.
            case Constants.FOR_RESULT_RANGE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    presenter.checkInGEOAlert();
                }
                break;
            case DECLINE_WITH_REASON:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.hasExtra("choice_id")) {
                        // An explicit choice id wins. A bare "declined" flag declines with reason
                        // 0.
                        declineJob(data.getIntExtra("choice_id", 0));
                    } else if (data != null && data.getBooleanExtra("declined", false)) {
                        declineJob(0);
                    }
                }
                break;
            case TIME_INPUT_REQUEST_CODE:
                break;
            default:
                // Unknown request codes return here, so only the three codes above reach the
                // manual-time block.
                return;
        }

        // Manual time data is read only from a successful result with data. Missing extras or
        // wrong types end in the catch and are ignored.
        if (resultCode == RESULT_OK && data != null) {
            try {
                final LocalDateTime checkInDate = (LocalDateTime) data.getExtras().get("check_in_date");
                final LocalDateTime checkOutDate = (LocalDateTime) data.getExtras().get("check_out_date");
                final ArrayList<VelvotiaBreak> breaks = (ArrayList<VelvotiaBreak>) data.getExtras().get("breaks");
                // A null "breaks_in_minutes" fails when unboxed into the int parameter, which the
                // catch below also swallows.
                final Integer minutes = (Integer) data.getExtras().get("breaks_in_minutes");
                submitServiceRequest(checkInDate, checkOutDate, breaks, minutes);
            } catch (Exception e) {
                // Results without manual time data are ignored
            }
        }
    }

    private void submitServiceRequest(LocalDateTime checkInDate, LocalDateTime checkOutDate, ArrayList<
            VelvotiaBreak> breaks, int minutes) {
        presenter.getRequest().setCheckinDate(getLocalDateTime(checkInDate).toDate());
        presenter.getRequest().setCheckoutDate(getLocalDateTime(checkOutDate).toDate());
        presenter.getRequest().setBreakTime(minutes);

        List<SubmitBreakRequest> newBreaksArray = new ArrayList<>();
        
        // Each break becomes two server entries, a start (type 1) and an end (type 2), both at the
        // job's coordinates. Two breaks therefore produce four entries.
        if (breaks.size() > 0) {
            for (VelvotiaBreak b : breaks) {
                SubmitBreakRequest startBreakRequest = new SubmitBreakRequest(presenter.getRequestId(),
                        presenter.getRequest().getLatLng().latitude,
                        presenter.getRequest().getLatLng().longitude,
                        getDateTimeInUTC(b.getBreakStart()).toString("MMddyyyy HHmm"), 1);
                SubmitBreakRequest endBreakRequest = new SubmitBreakRequest(presenter.getRequestId(),
                        presenter.getRequest().getLatLng().latitude,
                        presenter.getRequest().getLatLng().longitude,
                        getDateTimeInUTC(b.getBreakEnd()).toString("MMddyyyy HHmm"), 2);
                newBreaksArray.add(startBreakRequest);
                newBreaksArray.add(endBreakRequest);
            }
        }

        presenter.getRequest().setBreaks(newBreaksArray);
        // Marks the breaks list as replacing any recorded breaks rather than adding to them.
        presenter.getRequest().setOverrideBreaks(true);
        // Only a hired (2) or active (1) job moves on to the review screen after manual time
        // entry.
        if (presenter.getRequest().getStatusType() == 2 ||
                presenter.getRequest().getStatusType() == 1) {
            startReviewActivity();
        }
    }

    public DateTime getDateTimeInUTC(LocalDateTime localDateTime) {
        // The local fields are read as if they were UTC, then the zone offset in force at this
        // moment (not at the given date) is subtracted. convertLocalToUTC is called with strict =
        // true, so a local time that falls in a daylight-saving gap throws instead of being
        // shifted.
        DateTime jodaTime = new DateTime(localDateTime.toDateTime(DateTimeZone.UTC));
        jodaTime = jodaTime.minus(DateTimeZone.getDefault().getOffset(System.currentTimeMillis()));
        return new LocalDateTime(DateTimeZone.getDefault().convertLocalToUTC(jodaTime.getMillis(), true)).toDateTime();
    }

    public DateTime getLocalDateTime(LocalDateTime localDateTime) {
        DateTime jodaTime = new DateTime(localDateTime.toDateTime());
        // Same steps as getDateTimeInUTC, except the first conversion uses the default zone
        // instead of UTC. The offset is again the one in force now, not at the given date.
        jodaTime = jodaTime.minus(DateTimeZone.getDefault().getOffset(System.currentTimeMillis()));
        return new LocalDateTime(DateTimeZone.getDefault().convertLocalToUTC(jodaTime.getMillis(), true)).toDateTime();
    }

    @Override
    public void close() {
        if (timeWorkedTimer != null)
            timeWorkedTimer.cancel();
        super.close();
    }

    @Override
    public void onRequestCancelled(Request request) {
        ReminderHelper.deleteCheckInOutReminder(request, this);
        ReminderHelper.deleteProximityAlert(request, this);
        ReminderHelper.deletePreShiftReminder(request, this);
        close();
    }

    @Override
    public void onJobOrderCancelled(int orderId) {
        binder.onJobOrderCancelled(orderId);
        close();
    }

    @Override
    public void onBackPressed() {
        // The presenter is told first, then the default back handling finishes the activity.
        presenter.navigateBack();
        super.onBackPressed();
    }

    @Override
    public void onDecline() {

    }

    @Override
    public void onDeclineCanceled() {

    }

    @Override
    public void onExternalJobDeclineClicked() {

    }

    @Override
    public void setContactButton(boolean isVisible) {

    }
}
