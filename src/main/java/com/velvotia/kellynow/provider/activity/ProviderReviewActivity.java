/*
 * Runs the review step that closes a provider's job. It collects a rating, comment, open-issue
 * flags and dynamic fields while a ProviderReviewPresenter counts down to an automatic check-out
 * and calls back into this activity to show the time left, validate input and submit. Server calls
 * go through the ProviderJobsBinder from binding ProviderJobsPushService. The countdown moves
 * between this screen's timer and ProviderCheckoutService as the activity pauses and resumes,
 * unless the check-out has been marked canceled.
 */
package com.velvotia.kellynow.provider.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.service.ProviderCheckoutService;
import com.velvotia.kellynow.view.OpenIssueView;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.parcel.JsonParcel;
import com.velvotia.serveturelibrary.provider.presenter.IProviderReviewScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderReviewPresenter;
import com.velvotia.serveturelibrary.provider.view.ProviderJobGeneralDataView;
import com.velvotia.serveturelibrary.server.callback.VelvotiaApiCallback;
import com.velvotia.serveturelibrary.service.ProviderJobsBinder;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProviderReviewActivity extends BaseActivity implements IProviderReviewScreen {
    private ProviderReviewPresenter presenter;
    private ProviderJobGeneralDataView providerJobGeneralDataView;
    private DynamicFieldFragment dynamicFieldFragment;
    private Button endButton;
    private RatingBar ratingBar;
    private EditText commentsText;
    private OpenIssueView openIssueView;
    private EditText totalTimeText;
    private TextView tvTimeLeft;
    private Button btnCancelAutoCheckout;
    private ScrollView scrollView;
    /**
     * Non-null only while a background check-out started by onPause is pending; onResume uses it
     * to stop that service and then clears it.
     */
    private Intent checkoutProviderServiceIntent;
    /**
     * Set only in onServiceConnected, so it stays null until the bind from onCreate completes; the
     * check-in and both end-job calls below all dereference it.
     */
    private ProviderJobsBinder binder;
    private ServiceConnection serviceConnection;
    private DynamicFieldManager dynamicFieldManager;
    private TextView totalTimeTitle;
    private int textColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_review_activity);
        // The request is read from the intent once and used both for the presenter and to fill the
        // general data view directly.
        Request request = getIntent().getParcelableExtra("request");
        presenter = new ProviderReviewPresenter(this, request);
        Toolbar toolbar = findViewById(io.intercom.android.R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString("review_title"));
        toolbar.setContentDescription(LanguageManager.getInstance().getString("review_title"));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationContentDescription(R.string.back_button_title);
        // Marking the check-out canceled before finish() keeps onPause from handing the countdown
        // to the background service.
        toolbar.setNavigationOnClickListener(v -> {
            presenter.setCheckoutCanceled(true);
            finish();
        });
        scrollView = findViewById(R.id.provider_review_activity_scroll_view);
        providerJobGeneralDataView = findViewById(R.id.provider_job_general_data_view);
        totalTimeText = findViewById(R.id.provider_review_total_time);
        openIssueView = findViewById(R.id.provider_review_open_issue);
        totalTimeTitle = findViewById(R.id.provider_review_activity_total_time_tv);
        textColor = totalTimeTitle.getCurrentTextColor();
        endButton = findViewById(R.id.provider_review_end_button);
        ratingBar = findViewById(R.id.provider_review_rating);
        commentsText = findViewById(R.id.provider_review_comments);
        tvTimeLeft = findViewById(R.id.time_left);
        btnCancelAutoCheckout = findViewById(R.id.cancel_checkout);

        endButton.setOnClickListener(v -> presenter.sendReview());
        btnCancelAutoCheckout.setOnClickListener(v -> presenter.autoCheckoutCancelButtonClick());

        // Contact and manual-time controls are hidden on this screen, and the address follows the
        // shared configuration's hide flag.
        providerJobGeneralDataView.setContactButtonVisibility(View.GONE);
        providerJobGeneralDataView.setManualTimeVisibility(View.GONE);
        providerJobGeneralDataView.setAddressName(request.getLocation());
        providerJobGeneralDataView.setAddress(request.getAddress());
        providerJobGeneralDataView.setJobNameText(request.getJobPosition());
        providerJobGeneralDataView.setDateRangeText(request.getRequestDateString());
        providerJobGeneralDataView.setTimeRangeText(request.getRequestTime());
        providerJobGeneralDataView.setHoursText(request.getDurationString());
        providerJobGeneralDataView.setMainColor(ColorUtil.getPrimaryColor());
        providerJobGeneralDataView.setShiftsText(request.getDayText());
        providerJobGeneralDataView.showAddress(!DataManager.configInfo.isHideAddress());
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                binder = (ProviderJobsBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

        };

        // BIND_AUTO_CREATE creates the push service if needed; the binding is released in
        // onDestroy.
        bindService(new Intent(this, ProviderJobsPushService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // The fragment must be declared in the layout under this id, or the cast result is null
        // and the next line fails.
        dynamicFieldFragment = (DynamicFieldFragment) getSupportFragmentManager().findFragmentById(R.id.provider_review_dynamic_fragment);
        dynamicFieldFragment.setDynamicFieldManager(presenter.getDynamicFieldManager());

        presenter.startCheckoutTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back on the screen: the background check-out started in onPause gives the countdown
        // back to this screen's timer.
        if (checkoutProviderServiceIntent != null) {
            stopService(checkoutProviderServiceIntent);
            checkoutProviderServiceIntent = null;
        }
        presenter.startCheckoutTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The on-screen countdown stops whenever the activity leaves the foreground, whether or
        // not the background service takes over.
        presenter.stopTimer();
        // Leaving the screen without canceling hands the automatic check-out over to a background service
        if (!presenter.checkoutCanceled() && !ProviderCheckoutService.isCheckOutServiceRunning) {
            // The static isCheckOutServiceRunning flag prevents a second service from being
            // started while one is already running.
            checkoutProviderServiceIntent = new Intent(this, ProviderCheckoutService.class);
            checkoutProviderServiceIntent.putExtra("request", presenter.getRequest());
            checkoutProviderServiceIntent.putExtra("resolved_attribs", (Serializable) presenter.createResolvedAttributes());
            List<JsonObject> resolvedFields = presenter.createResolvedDynamicFields();
            // Each Gson JsonObject is wrapped in a JsonParcel so the list can travel as an intent
            // extra; an empty result list sends an empty ArrayList.
            List<JsonParcel> parcels = new ArrayList<>();
            for (int i = 0 ; i < resolvedFields.size() ; i++) {
                parcels.add(new JsonParcel(resolvedFields.get(i)));
            }
            checkoutProviderServiceIntent.putExtra("resolved_dynamic_fields", (Serializable) parcels);
            // Read after stopTimer, so this is the count at the moment the screen stopped.
            checkoutProviderServiceIntent.putExtra("time_left", presenter.getSecondsLeft());
            checkoutProviderServiceIntent.putExtra("time_worked", presenter.getDefaultTimeWorked());
            startService(checkoutProviderServiceIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // The framework runs onPause only after this method returns, so the canceled flag set
        // below is already in place and leaving by back does not start the background check-out.
        super.onBackPressed();
        presenter.setCheckoutCanceled(true);
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate before the base class tears the activity down.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean validReviewData() {
        // Valid means only that no dynamic field reports an error; rating, comment and open issues
        // are not checked here.
        return !dynamicFieldFragment.getDynamicFieldManager().hasDynamicFieldError();
    }

    @Override
    public void reviewAndClose(final Request request) {
        // A request with status type 2 is checked in first, then ended
        if (request.getStatusType() == 2) {
            // Check-in sends the device location at this moment; on failure an error dialog is
            // shown and endRequest is never reached, so the job is not ended.
            binder.checkIn(request.getRequestId(), LocationUtil.getUserLocation(), new VelvotiaApiCallback() {
                @Override
                public void onSuccess() {
                    endRequest(request);
                }
                @Override
                public void onError(String errorMsg) {
                    ViewUtil.showTempErrorDialog(ProviderReviewActivity.this, errorMsg);
                }
            });
        }
        else{
            endRequest(request);
        }
    }
    private void endRequest(Request request) {

        // One end-job call carries the resolved attributes, dynamic fields, check-in and check-out
        // times, current location and the request's breaks; the screen closes only on success and
        // otherwise stays open behind an error dialog.
        binder.endJob(request.getRequestId(), presenter.createResolvedAttributes(), presenter.createResolvedDynamicFields(), presenter.createCheckinDatetime(), presenter.createCheckoutDatetime(), LocationUtil.getUserLocation(), request.getBreaks(), new VelvotiaApiCallback() {
            @Override
            public void onSuccess() {
                ProviderReviewActivity.this.close();
            }

            @Override
            public void onError(String errorMsg) {
                ViewUtil.showTempErrorDialog(ProviderReviewActivity.this, errorMsg);
            }
        });
    }

    @Override
    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void showLoadingBar() {
    }

    @Override
    public void hideLoadingBar() {
    }

    @Override
    public float getRating() {
        return ratingBar.getRating();
    }

    @Override
    public Editable getComment() {
        return commentsText.getText();
    }

    @Override
    public boolean openIssueNoShowChecked() {
        return openIssueView.isNoShowChecked();
    }

    @Override
    public boolean openIssueLateChecked() {
        return openIssueView.isLateChecked();
    }

    @Override
    public int openIssueCount() {
        return openIssueView.getCount();
    }

    @Override
    public void hideTimeLeftTextAndButton() {
        tvTimeLeft.setVisibility(View.GONE);
        btnCancelAutoCheckout.setVisibility(View.GONE);
    }

    @Override
    public void displayTimeLeft(long secondsLeft) {
        // Above 60 seconds the time is shown in whole minutes rounded down, e.g. 125 / 60 = 2,
        // shown as "2 minute(s)"; exactly 60 or less is shown in seconds, so 60 reads "60
        // Seconds".
        if (secondsLeft > 60) {
            int minutesLeft = (int)(secondsLeft / 60);
            tvTimeLeft.setText("Automatic Check-out in "+ minutesLeft +" minute(s).");
        } else
            tvTimeLeft.setText("Automatic Check-out in "+secondsLeft+" Seconds.");
    }

    @Override
    public void reviewRequest(Request request) {
        // Same end-job call as endRequest, but success does nothing, so the screen stays open;
        // only errors surface, as a dialog.
        binder.endJob(request.getRequestId(), presenter.createResolvedAttributes(), presenter.createResolvedDynamicFields(), presenter.createCheckinDatetime(), presenter.createCheckoutDatetime(), LocationUtil.getUserLocation(), request.getBreaks(), new VelvotiaApiCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String errorMsg) {
                ViewUtil.showTempErrorDialog(ProviderReviewActivity.this, errorMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the dynamic field fragment react to activity results that are delivered
        // to this activity.
        dynamicFieldFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setOkResultAndClose() {
        // RESULT_OK is set before close() so the activity that started this one receives a
        // successful result.
        setResult(RESULT_OK, new Intent());
        close();
    }

}
