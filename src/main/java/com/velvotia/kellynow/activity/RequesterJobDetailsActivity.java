/*
 * Shows one service request on a map, with a status bar and an overlay panel that change with the
 * request's status, and lets the requester contact, review or cancel the accepted interpreter.
 * onCreate reads the Request from the intent, wraps it in a RequestManager, shows a progress view
 * and binds RequesterJobsService. Once the service connects, it posts a RefreshRequestEvent for
 * that request id. Two EventBus subscriptions deliver refresh and update events on the main
 * thread, and events whose id matches redraw the screen through configWithRequest and feed
 * interpreters and the request location to the map fragment. Cancelling first fetches an attribute
 * list from the server to decide whether to ask for a comment, then chooses between single and
 * bulk cancel dialogs. All Rx subscriptions share one CompositeDisposable, which onDestroy clears
 * after unbinding the service.
 */
package com.velvotia.kellynow.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.SipApplication;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.view.RequestDetailsView;
import com.velvotia.kellynow.view.request.AwaitingInterpreterOverlay;
import com.velvotia.kellynow.view.request.InterpreterHiredOverlay;
import com.velvotia.kellynow.view.request.RequestStatusView;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshRequestEvent;
import com.velvotia.serveturelibrary.eventBus.requester.JobOrderCancelledEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestCancelEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.Interpreter;
import com.velvotia.serveturelibrary.model.InterpreterReview;
import com.velvotia.serveturelibrary.model.RealmAttribute;
import com.velvotia.serveturelibrary.model.RealmAttributeList;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.RequestManager;
import com.velvotia.serveturelibrary.model.response.AttributeListResponse;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;
import com.velvotia.serveturelibrary.requester.fragment.RequestMapFragment;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.RequesterJobsService;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the map fragment's availability listener so the "tracking unavailable" label can
 * follow whether the map currently has worker locations.
 */
public class RequesterJobDetailsActivity extends BaseActivity implements
        RequestMapFragment.LiveTrackWorkerAvailabilityChangeListener {

    private final String TAG = "RequesterJobsDetails";
    /**
     * Request code for JobDetailsActivity; onActivityResult only acts on the review code, so
     * results under this code reach only the superclass.
     */
    private static final int JOB_DETAILS = 9;

    /**
     * Replaced with a new instance on every matching RequestUpdateEvent. The click lambdas read
     * this field when they run, not when they are built, so they always act on the newest request.
     */
    private RequestManager requestManager;

    private RequestMapFragment mapFragment;
    private RequestStatusView statusLayout;
    /**
     * Shown when no interpreter has usable coordinates; both configWithRequest and the map
     * fragment callback toggle it, and whichever runs last wins.
     */
    private TextView workerLocationStatusLayout;

    /**
     * Overlays are appended after the frame's first child, and removeOverlay drops only index 1,
     * so at most one overlay sits above whatever the layout puts first.
     */
    private FrameLayout mapOverlayContent;
    /**
     * Assigned only by setAwaitingResponseOverlay; onRequestUpdated casts it back to
     * AwaitingInterpreterOverlay to refresh the possible-interpreters text.
     */
    private View overlayView;
    private Toolbar toolbar;

    /**
     * Kept so onDestroy can unbind the same connection that onCreate bound.
     */
    private ServiceConnection serviceConnection;

    private View contentView;
    private View progressView;


    /**
     * Relative image path taken from the profile_picture entry of the profile lookup and prefixed
     * with Server.RESOURCE_BASE when shown; stays null until that lookup succeeds.
     */
    String providerPhotoUrl;
    String providerPhoneNumber;

    /**
     * Holds every bus and server subscription; clearing it in onDestroy disposes them, so late
     * results no longer reach this activity.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Shared by both interpreter overlays; reads the request id and the accepted interpreter at
     * click time.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RequesterJobDetailsActivity.this, ProfileActivity.class);
            intent.putExtra("request_id", requestManager.getRequest().getRequestId());
            intent.putExtra("interpreter", requestManager.getAcceptedInterpreter());
            RequesterJobDetailsActivity.this.startActivity(intent);
        }
    };

    private int previousStatusConfig = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.request_activity);
        contentView = findViewById(R.id.request_activity_cotent);
        progressView = findViewById(R.id.request_activity_progress);

        workerLocationStatusLayout = findViewById(R.id.worker_location_status_layout);
        // Default label text, shown until configWithRequest or the map callback hides the label.
        workerLocationStatusLayout.setText(LanguageManager.getInstance().getString("ive_tracking_unavailable"));

        // Both bus subscriptions are set up before bindService, so they are already listening when
        // onServiceConnected posts its refresh event.
        subscribeRefreshRequestData();
        subscribeOnRequestDetailsRetrieved();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The map fragment comes from the layout, not from a transaction, so it exists as soon as
        // setContentView returns.
        mapFragment = (RequestMapFragment) fragmentManager.findFragmentById(R.id.request_activity_map_fragment);
        mapFragment.setWorkerTrackAvailabilityChangeListener(this);
        statusLayout = findViewById(R.id.request_activity_status_view);
        toolbar = findViewById(R.id.toolbar);
        mapOverlayContent = findViewById(R.id.request_activity_content_frame);

        // The request may be missing from the intent; only setRequestType and the refresh posted
        // from onServiceConnected are guarded against null.
        final Request request = (Request) getIntent().getParcelableExtra("request");
        // The manager is built even when the request is null; later handlers call
        // getRequest().getRequestId() on it directly.
        requestManager = new RequestManager(request);

        if (request != null) {
            statusLayout.setRequestType(request.getWhenType());
        }

        // Content stays hidden behind the progress view until the first matching
        // RequestUpdateEvent reveals it.
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        // BIND_AUTO_CREATE starts the service if it is not running. The connection only posts a
        // refresh naming this request id, and the redraw happens when a bus event with the same id
        // comes back.
        Intent refreshService = new Intent(this, RequesterJobsService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (request != null) {
                    EventBus
                            .Companion
                            .getInstance()
                            .putRefreshRequestEvent(new RefreshRequestEvent(request.getRequestId()));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(refreshService, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /*************************************Subscribing*****************************************/

    private void subscribeRefreshRequestData() {
        // subscribeOn(io) with observeOn(mainThread) means onRequestUpdated runs on the UI thread
        // and may touch views; an error is only printed and ends this stream.
        Disposable subscription = EventBus
                .Companion
                .getInstance()
                .getRefreshRequestEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestUpdated, Throwable::printStackTrace);
        subscriptions.add(subscription);
    }

    private void subscribeOnRequestDetailsRetrieved() {
        Disposable subscription = EventBus
                .Companion
                .getInstance()
                .getRequestUpdateEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestDetailsRetrieved, Throwable::printStackTrace);
        subscriptions.add(subscription);
    }

    /**
     * Redraws from the data the manager already holds without replacing it; events for other
     * request ids are ignored.
     */
    private void onRequestUpdated(RefreshRequestEvent event) {
        if (event.getRequestId() == requestManager.getRequest().getRequestId()) {
            configWithRequest(requestManager.getStatus());

            // status 3: awaiting a response, the awaiting overlay is shown
            if (requestManager.getStatus() == 3) {
                // configWithRequest(3) has just run setPendingStatus, which stores a new
                // AwaitingInterpreterOverlay in overlayView, so this cast matches the overlay on
                // screen.
                AwaitingInterpreterOverlay awaitingInterpreterOverlay = (AwaitingInterpreterOverlay) overlayView;
                awaitingInterpreterOverlay.setPossibleInterpsText(
                        requestManager.getAvailableInterpretersText());
            }

            // Adds the candidate interpreters and the request location to the map, then frames the
            // request and the interpreter.
            mapFragment.addPossibleInterpreters(requestManager.getInterpreters());
            mapFragment.setRequestLocationWithoutMovingMap(requestManager.getRequest().getLatLng());
            mapFragment.showRequestLocationAndInterpreter();

            // A missing phone number triggers the profile lookup, which also fills
            // providerPhotoUrl and loads the photo into any open overlay.
            Interpreter interpreter = requestManager.getAcceptedInterpreter();
            if (interpreter != null && !interpreter.hasPhoneNumber()) {
                getProviderPhoneNumber(interpreter.getInterpreterId());
            }
        }
    }

    /**
     * Unlike a refresh, this swaps in a fresh RequestManager built from the event's request before
     * redrawing.
     */
    private void onRequestDetailsRetrieved(RequestUpdateEvent event) {
        if (event.getRequest().getRequestId() == requestManager.getRequest().getRequestId()) {
            requestManager = new RequestManager(event.getRequest());
            // These checks reveal the content only on the first matching event; later events leave
            // the views as they are.
            if (contentView.getVisibility() == View.GONE) {
                contentView.setVisibility(View.VISIBLE);
            }
            if (progressView.getVisibility() == View.VISIBLE) {
                progressView.setVisibility(View.GONE);
            }

            configWithRequest(requestManager.getStatus());
            mapFragment.addPossibleInterpreters(requestManager.getInterpreters());
            mapFragment.setRequestLocationWithoutMovingMap(requestManager.getRequest().getLatLng());
            mapFragment.showRequestLocationAndInterpreter();

            Interpreter interpreter = requestManager.getAcceptedInterpreter();
            if (interpreter != null && !interpreter.hasPhoneNumber()) {
                getProviderPhoneNumber(interpreter.getInterpreterId());
            }
        }
    }

    /************************************Lifecycle*******************************************/

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ReviewInterpreterActivity.REQUEST_CODE is the request code the review button uses. The review is attached, its receipt
        // shown, and the screen closes only for result code RESULT_REVIEW_SUBMITTED.
        if (requestCode == ReviewInterpreterActivity.REQUEST_CODE) {
            if (resultCode == ReviewInterpreterActivity.RESULT_REVIEW_SUBMITTED) {
                // The submitted review is stored on the request before the request is handed to
                // the receipt screen, so the receipt shows it.
                InterpreterReview interpreterReview =
                        data.getParcelableExtra("interpreter_review");
                requestManager.getRequest().setInterpreterReview(interpreterReview);
                startActivity(new Intent(this, RequesterReceiptActivity.class).putExtra("request", requestManager.getRequest()));
                // Finishing here keeps this screen from sitting under the receipt in the back
                // stack.
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the connection created in onCreate; clear() then disposes the pending bus and
        // server subscriptions.
        unbindService(serviceConnection);
        subscriptions.clear();
    }

    /**********************************UI Stuff***************************************/

    private void configWithRequest(int statusConfig) {
        Log.i("Request", "Requester ExternalJob Details config");
        requestManager.getRequest().infoPrintStatus();

        // With a null or empty list the label is left as it was. Otherwise it is hidden if any
        // interpreter has both coordinates non-zero: for one interpreter at (0, 0) and one at
        // (40.7, -74.0), the second sets the flag and the label goes.
        if (requestManager.getInterpreters() != null && requestManager.getInterpreters().size() > 0) {
            boolean interpLocations = false;
            for (Interpreter interpreter: requestManager.getInterpreters()) {
                // A location with either coordinate exactly zero counts as missing here.
                if (interpreter.getLatLng() != null &&
                        interpreter.getLatLng().longitude != 0.00d &&
                        interpreter.getLatLng().latitude != 0.00d) {
                    interpLocations = true;
                }
            }
            workerLocationStatusLayout.setVisibility(interpLocations?View.GONE:View.VISIBLE);
        }

        previousStatusConfig = statusConfig;

        // Codes not listed leave the screen unchanged, and only previousStatusConfig is updated.
        switch (statusConfig) {
            case 3:
                setPendingStatus();
                break;
            case 2:
                setInterpreterHiredStatus();
                // Codes 2 and 1 turn interpreter tracking on and code 5 turns it off; other codes
                // leave the tracking flag as it was.
                mapFragment.setTrackInterpreter(true);
                break;
            case 1:
                setInterpreterArrivedStatus();
                mapFragment.setTrackInterpreter(true);
                break;
            case 5:
                mapFragment.setTrackInterpreter(false);
                setCompletedStatus();
                break;
            case 4:
                setOpenStatus();
                break;
            case 6:
                setDeniedStatus();
                break;
            case 7:
                // Code 7 has two screens, chosen by whether the request was force-cancelled.
                if (requestManager.getRequest().wasForceCancelled()) {
                    setCanceledStatus();
                } else {
                    setNoneFoundStatus();
                }
                break;
        }
    }

    private void inflateActivePendingMenu() {

    }

    /**
     * Sets the title, status view and a close icon that finishes the activity; the overlay frame
     * is not touched.
     */
    private void setCanceledStatus() {
        toolbar.setTitle(LanguageManager.getInstance().getString("provider_job_status_cancelled"));

        statusLayout.setCanceledStatus();

        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setNoneFoundStatus() {
        toolbar.setTitle(LanguageManager.getInstance().getString("request_status_cancelled_declined_or_timed_out_title"));

        statusLayout.setNoneFoundStatus();

        // setNoneAvailableOverlay has an empty body, so the overlay frame is left as it was.
        setNoneAvailableOverlay();

        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setNoneAvailableOverlay() {

    }

    /**
     * The title is formatted with the profession key from Config, and the status action button
     * starts the cancel flow.
     */
    private void setOpenStatus() {
        toolbar.setTitle(LanguageManager
                .getInstance()
                .getString("request_status_active_title",
                        new String[]{Config.getInstance().keyProfession()}));

        statusLayout.setStatusAwaitingApproval();

        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        statusLayout.setActionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRequest();
            }
        });
    }

    /**
     * Reuses the arrived overlay with its hired section hidden, so only the details, contact and
     * review controls remain.
     */
    private void setCompletedStatus() {
        toolbar.setTitle(LanguageManager.getInstance().getString("provider_job_status_complete"));

        statusLayout.setStatusComplete();

        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        InterpreterHiredOverlay interpreterHiredOverlay = setInterpreterArrivedOverlay();
        interpreterHiredOverlay.setInterpreterHiredOverlayVisibility(View.GONE);
        interpreterHiredOverlay.setReviewButtonText(LanguageManager.getInstance().getString("requester_submit_button"));

        // Once the requester has completed, the button gets the reviewed text and is disabled, so
        // a second review cannot be started from here.
        if (requestManager.getRequest().isRequesterComplete()) {
            interpreterHiredOverlay.setReviewButtonText(
                    LanguageManager.getInstance().getString("requester_submit_reviewed_button"));
            interpreterHiredOverlay.setReviewButtonEnabled(false);
        }

        setOverlayView(interpreterHiredOverlay);
    }

    /**
     * Removes any overlay, so only the map and the status view remain for this status.
     */
    private void setDeniedStatus() {

        toolbar.setTitle(LanguageManager.getInstance().getString("request_status_open_title",
                new String[]{
                        Config.getInstance().keyProfession()
                }));

        statusLayout.setStatusDenied();

        removeOverlay();

        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        toolbar.setNavigationOnClickListener(view -> finish());

    }

    /**
     * Shows a back arrow instead of a close icon, shows the awaiting overlay and makes the cancel
     * action button visible.
     */
    private void setPendingStatus() {
        toolbar.setTitle(getResources().getString(R.string.request_provider_requested,
                requestManager.getRequest().getJobPosition()));

        setAwaitingResponseOverlay();

        statusLayout.setStatusAwaitingResponse();
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(view -> finish());

        statusLayout.getActionButton().setVisibility(View.VISIBLE);
        statusLayout.setActionButtonListener(view -> cancelRequest());
        inflateActivePendingMenu();
    }

    /**
     * The title and status text use the profession key from Config. The overlay's review button is
     * hidden, and the visible action button cancels.
     */
    private void setInterpreterHiredStatus() {
        toolbar.setTitle(
                getResources().getString(R.string.request_provider_hired,
                        Config.getInstance().keyProfession()));
        statusLayout.setStatusInterpreterHired(
                Config.getInstance().keyProfession());

        final InterpreterHiredOverlay interpreterHiredOverlay = setInterpreterHiredOverlay();

        interpreterHiredOverlay.hideReviewButton();

        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(view -> finish());

        statusLayout.getActionButton().setVisibility(View.VISIBLE);
        statusLayout.setActionButtonListener(view -> cancelRequest());
        inflateActivePendingMenu();
        // Widths are zero until layout has run, so the contact button copies the action button's
        // width in a posted runnable, after the status view is measured.
        statusLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = statusLayout.getActionButton()
                                .getWidth();
                interpreterHiredOverlay.getContactButton().setWidth(width);
            }
        });
    }

    /**
     * Differs from the hired screen in three ways: the status text uses the job position, the
     * overlay comes from setInterpreterArrivedOverlay, and the cancel action button is GONE.
     */
    private void setInterpreterArrivedStatus() {
        toolbar.setTitle(
                getResources().getString(R.string.request_provider_hired,
                        Config.getInstance().keyProfession()));
        statusLayout.setStatusInterpreterHired(requestManager.getRequest().getJobPosition());

        final InterpreterHiredOverlay interpreterHiredOverlay = setInterpreterArrivedOverlay();

        interpreterHiredOverlay.hideReviewButton();

        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(view -> finish());

        statusLayout.getActionButton().setVisibility(View.GONE);
        statusLayout.setActionButtonListener(view -> cancelRequest());
        inflateActivePendingMenu();
        statusLayout.post(() -> {
            int width = statusLayout.getActionButton()
                            .getWidth();
            interpreterHiredOverlay.getContactButton().setWidth(width);
        });
    }

    /**
     * Builds the awaiting overlay from the current request and its expiry time, and keeps it in
     * overlayView so later refreshes can update its text.
     */
    private void setAwaitingResponseOverlay() {
        AwaitingInterpreterOverlay awaitingInterpreterOverlay = new AwaitingInterpreterOverlay(this);

        awaitingInterpreterOverlay.setRequest(requestManager.getRequest());

        awaitingInterpreterOverlay.setTimeToExpire(requestManager.getRequest().getLocaleDateTime());

        // when type 2: possible interpreters text is shown
        if (requestManager.getRequest().getWhenType() == 2) {
            awaitingInterpreterOverlay.setPossibleInterpsText(
                    requestManager.getAvailableInterpretersText());
        } else {
            awaitingInterpreterOverlay.enablePossibleText(false);
        }

        overlayView = awaitingInterpreterOverlay;
        setOverlayView(awaitingInterpreterOverlay);
    }

    /**
     * Builds and attaches the hired overlay, wiring the contact popup, profile and details clicks
     * and the arriving-in text, then returns it so the caller can adjust it.
     */
    private InterpreterHiredOverlay setInterpreterHiredOverlay() {
        InterpreterHiredOverlay interpreterHiredOverlay = new InterpreterHiredOverlay(this);

        interpreterHiredOverlay.setRequest(requestManager.getRequest());

        // The popup's call and text choices route to startPhoneCall and sendSMS, and both check
        // for a phone number first.
        interpreterHiredOverlay.setContactButtonListener(view -> ViewUtil.showContactPopupWindow(
                view,
                requestManager.getAcceptedInterpreterName(),
                ConfigInfo.getContactButtonDisplayType("contact_button_method"),
                new ViewUtil.ContactPopupListener() {
                    @Override
                    public void onCallClicked() {
                        RequesterJobDetailsActivity.this.startPhoneCall();
                    }

                    @Override
                    public void onTextClicked() {
                        RequesterJobDetailsActivity.this.sendSMS();
                    }
                }));

        // The name and the localized suffix are joined with no separator added here, so a name
        // "Ana" is followed directly by the suffix text.
        interpreterHiredOverlay.setArrivingInText(requestManager
                .getAcceptedInterpreterName() + LanguageManager
                .getInstance().getString("request_status_arriving_in_text"));
        interpreterHiredOverlay.setProfileImageClickListener(profileClickListener);

        RequestDetailsView detailsView = interpreterHiredOverlay.getRequestDetailsView();
        detailsView.populateRequestDetails(requestManager.getRequest());
        detailsView.setOnClickListener(view -> openRequestDetails(requestManager.getRequest()));

        // The photo is set only if the profile lookup has already finished; otherwise that lookup
        // loads it later into the view with id interpreter_hired_profile.
        if (providerPhotoUrl != null) {
            interpreterHiredOverlay.setProfileImageUrl(Server.RESOURCE_BASE + providerPhotoUrl);
        }

        setOverlayView(interpreterHiredOverlay);
        return interpreterHiredOverlay;
    }

    /**
     * Opens the messaging app on an sms: URI for the interpreter's number; with no accepted
     * interpreter or no number, it shows a toast instead.
     */
    private void sendSMS() {
        if (requestManager.getAcceptedInterpreter() != null
                && requestManager.getAcceptedInterpreter().hasPhoneNumber()) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("sms:" + requestManager.getAcceptedInterpreter().getPhoneNumber()));
            startActivity(smsIntent);
        } else {
            Toast.makeText(this, "No Phone Number for this Worker", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The arrived and completed screens share this overlay. Its review button opens the review
     * screen under ReviewInterpreterActivity.REQUEST_CODE, and the result is read in onActivityResult.
     */
    private InterpreterHiredOverlay setInterpreterArrivedOverlay() {
        InterpreterHiredOverlay interpreterHiredOverlay = new InterpreterHiredOverlay(this);

        // The review button starts enabled; setCompletedStatus may disable it afterwards.
        interpreterHiredOverlay.setReviewButtonEnabled(true);

        interpreterHiredOverlay.setInterpreterHasArrived(requestManager.getAcceptedInterpreterName());
        interpreterHiredOverlay.setReviewButtonClickListener(view -> {
            Intent intent = new Intent(RequesterJobDetailsActivity.this, ReviewInterpreterActivity.class);
            intent.putExtra("request", requestManager.getRequest());
            intent.putExtra("interpreter", requestManager.getAcceptedInterpreter());
            // The photo extra is added only when known, so the review screen sees no extra rather
            // than a null one.
            if (providerPhotoUrl != null) {
                intent.putExtra("interpreter_photo", providerPhotoUrl);
            }
            // REQUEST_CODE ties this launch to the branch in onActivityResult that opens the
            // receipt.
            RequesterJobDetailsActivity.this.startActivityForResult(intent, ReviewInterpreterActivity.REQUEST_CODE);
        });

        interpreterHiredOverlay.setProfileImageClickListener(profileClickListener);

        RequestDetailsView detailsView = interpreterHiredOverlay.getRequestDetailsView();
        detailsView.populateRequestDetails(requestManager.getRequest());
        detailsView.setOnClickListener(view -> openRequestDetails(requestManager.getRequest()));

        interpreterHiredOverlay.setContactButtonListener(view -> ViewUtil.showContactPopupWindow(
                view,
                requestManager.getAcceptedInterpreterName(),
                ConfigInfo.getContactButtonDisplayType("contact_button_method"),
                new ViewUtil.ContactPopupListener() {
                    @Override
                    public void onCallClicked() {
                        RequesterJobDetailsActivity.this.startPhoneCall();
                    }

                    @Override
                    public void onTextClicked() {
                        RequesterJobDetailsActivity.this.sendSMS();
                    }
                }));

        if (providerPhotoUrl != null) {
            interpreterHiredOverlay.setProfileImageUrl(Server.RESOURCE_BASE + providerPhotoUrl);
        }

        setOverlayView(interpreterHiredOverlay);
        return interpreterHiredOverlay;
    }

    /**
     * Removing first keeps the frame at one overlay; the new view spans the full width and wraps
     * its height.
     */
    private void setOverlayView(View view) {
        removeOverlay();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mapOverlayContent.addView(view, layoutParams);
    }

    /**
     * Index 0 is never removed; with only one child, nothing happens.
     */
    private void removeOverlay() {
        if (mapOverlayContent.getChildCount() > 1) {
            mapOverlayContent.removeViewAt(1);
        }
    }

    /**********************************Menu and Action Clicked ***********************************/

    @Override
    public void hideLoadingBar() {
    }

    /**
     * Both loading-bar hooks from BaseActivity do nothing here; this screen toggles progressView
     * directly.
     */
    @Override
    public void showLoadingBar() {
    }

    /**********************************Cancel ***********************************/

    private void cancelRequest() {
        // Entry point for every cancel button. It wraps the current request in a
        // RequestCancelEvent, which is only passed along the dialog chain and not posted.
        checkCancelReason(new RequestCancelEvent(requestManager.getRequest()));
    }

    /**
     * A job that is bundled with no provider gets the all-shifts or unfilled-only choice. Any
     * other job gets the one-shift or all-shifts choice, and a request that is not a job gets a
     * simple confirm dialog.
     */
    private void handleCancelling(RequestCancelEvent requestCancelEvent, String comment) {
        if (requestManager.getRequest().isJob()) {
            if (requestManager.getRequest().isBundled() &&
                    requestManager.getRequest().getProviderId() == 0) {
                showCancelAllDialog(requestCancelEvent, comment,
                        LanguageManager.getInstance().getString("cancel_job_order_confirm_unassigned"),
                        true,
                        LanguageManager.getInstance().getString("cancel_all_shifts"),
                        LanguageManager.getInstance().getString("cancel_unfilled_shifts_only"));
            } else {
                showCancelAllDialog(requestCancelEvent, comment,
                        LanguageManager.getInstance().getString("alert_popup_cancel_confirm"),
                        false,
                        LanguageManager.getInstance().getString("cancel_one_shift"),
                        LanguageManager.getInstance().getString("cancel_all_button"));
            }
        } else {
            showCancelOneDialog(requestCancelEvent, comment);
        }
    }

    /**
     * If an interpreter has accepted, the message names them and the date and time joined by a
     * space; otherwise it asks a plain question. OK goes straight to cancelOneRequest.
     */
    private void showCancelOneDialog(RequestCancelEvent requestCancelEvent, String comment) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(LanguageManager.getInstance().getString("alert_popup_cancel"));

        if (requestManager.getAcceptedInterpreter() != null) {
            dialogBuilder.setMessage(LanguageManager.getInstance().getString("alert_popup_penalty",
                    new String[]{
                            requestManager.getAcceptedInterpreter().getName(),
                            requestManager.getRequest().getRequestDateString() + " " + requestManager.getRequest().getRequestTime()
                    }));
        } else {
            dialogBuilder.setMessage(LanguageManager.getInstance().getString("alert_popup_cancel_job_question"));
        }
        dialogBuilder.setNegativeButton(LanguageManager.getInstance().getString("alert_popup_back"),
                (dialog, which) -> dialog.dismiss());
        dialogBuilder.setPositiveButton(LanguageManager.getInstance().getString("alert_popup_OK"),
                (dialog, which) -> cancelOneRequest(requestCancelEvent, comment));

        dialogBuilder.create().show();
    }

    private void showCancelAllDialog(RequestCancelEvent requestCancelEvent,
                                     String comment,
                                     String title, Boolean unassignedOnly,
                                     String OpOne, String OpTwo) {
        ViewUtil.showThreeOptionDialog(null,
                title,
                OpOne,
                OpTwo,
                LanguageManager.getInstance().getString("alert_popup_no"),
                new ViewUtil.DialogThreeOptionListener() {
                    // With unassignedOnly true, the first option cancels all shifts via
                    // cancelAllRequests(false); with it false, the first option cancels just this
                    // request.
                    @Override
                    public void onFirstOptionClicked() {
                        if (unassignedOnly) {
                            RequesterJobDetailsActivity.this.cancelAllRequests(requestCancelEvent, comment, false);
                        } else {
                            RequesterJobDetailsActivity.this.cancelOneRequest(requestCancelEvent, comment);
                        }
                    }

                    @Override
                    public void onSecondOptionClicked() {
                        // With unassignedOnly true, the second option sends unassigned_only true
                        // (unfilled shifts only); with it false, it sends false and cancels every
                        // shift.
                        RequesterJobDetailsActivity.this.cancelAllRequests(requestCancelEvent, comment, unassignedOnly);
                    }

                    @Override
                    public void onNoClicked() {
                        //do nothing
                    }
                },
                this,
                false);
    }

    /**
     * True when any attribute named requester_cancel_comments is marked required; an empty list
     * gives false.
     */
    private Boolean isCancelCommentRequired(AttributeListResponse response) {
        for (Attribute attribute : response.getAttributeList()) {
            if (attribute.getName().equals("requester_cancel_comments")) {
                if (attribute.isRequired()) return true;
            }
        }
        return false;
    }

    /**
     * True when any attribute named requester_cancel_comments is marked for display, which decides
     * whether the comment dialog appears.
     */
    private Boolean checkCancelReasonAttribute(AttributeListResponse response) {
        for (Attribute attribute : response.getAttributeList()) {
            if (attribute.getName().equals("requester_cancel_comments")) {
                if (attribute.isDisplay()) return true;
            }
        }
        return false;
    }

    /**
     * Returns the name of the location in that attribute, or an empty string when the attribute
     * has no location.
     */
    private String getSelectedLocation(RequestCancelEvent requestCancelEvent) {
        String result = "";
        // attribute 5 holds the request location
        Attribute attribute =
                requestCancelEvent.getRequest().getActionAttributes().getAttributeById(5);
        if (attribute.getValueLocation() != null) {
            result = attribute.getValueLocation().getName();
        }
        return result;
    }

    /**
     * Builds a request list with a single realm entry and asks the server for its attributes. A
     * response that is not a success stops the flow with no message, and errors are only printed.
     */
    private void checkCancelReason(RequestCancelEvent requestCancelEvent) {
        RealmAttribute realmAttribute = new RealmAttribute();
        RealmAttributeList realmAttributeList = new RealmAttributeList();
        // realm 12: cancel request attributes
        realmAttribute.setRealm(12);
        ArrayList<RealmAttribute> attributeArrayList = new ArrayList<>();
        attributeArrayList.add(realmAttribute);
        realmAttributeList.setRealm_list(attributeArrayList);

        Disposable disposable = Server.getInstance()
                .getRealmAttributes(UserAuth.getAuthToken(this), realmAttributeList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attributeListResponse -> {
                    if (attributeListResponse.isSuccess()) {
                        // When the comment field is displayed, the dialog shows it and passes on
                        // whether it is required; otherwise cancelling continues with an empty
                        // comment.
                        if (checkCancelReasonAttribute(attributeListResponse)) {
                            showCommentCancelDialog(isCancelCommentRequired(attributeListResponse), requestCancelEvent);
                        } else {
                            handleCancelling(requestCancelEvent, "");
                        }
                    }
                }, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    /**
     * The message is filled with the location, the date and time joined by ", ", and the job
     * position; OK passes the typed comment on to handleCancelling.
     */
    private void showCommentCancelDialog(Boolean required, RequestCancelEvent requestCancelEvent) {
        String selectedLocation = getSelectedLocation(requestCancelEvent);
        String dateTime = requestCancelEvent.getRequest().getRequestDateString() + ", " + requestCancelEvent.getRequest().getRequestTime();
        String position = requestCancelEvent.getRequest().getJobPosition();

        ViewUtil.showAlertDialogWithInputField(LanguageManager.getInstance().getString("alert_popup_warning_title"),
                LanguageManager.getInstance().getString("provider_job_details_cancelling_message",
                        new String[]{selectedLocation, dateTime, position}),
                LanguageManager.getInstance().getString("alert_popup_OK"),
                LanguageManager.getInstance().getString("alert_popup_cancel"),
                new ViewUtil.DialogCommentListener() {
                    @Override
                    public void onOkClickedWithComment(String comment) {
                        RequesterJobDetailsActivity.this.handleCancelling(requestCancelEvent, comment);
                    }

                    @Override
                    public void onCancelClicked() {
                        //leave it alone;
                    }
                },
                this,
                false,
                InputType.TYPE_CLASS_TEXT,
                LanguageManager.getInstance().getString("cancel_reason_button"),
                required);
    }

    /**
     * Sends a cancelled completion for this request id, with the comment only when it is
     * non-empty.
     */
    private void cancelOneRequest(RequestCancelEvent requestCancelEvent, String comment) {
        ServiceRequestCompletion completion = new ServiceRequestCompletion();
        completion.setCancelled();
        completion.setRequestId(requestCancelEvent.getRequest().getRequestId());
        if (!comment.isEmpty()) {
            completion.setCancelComment(comment);
        }
        Disposable disposable =
                Server.getInstance()
                        .completeServiceRequest(UserAuth.getAuthToken(this), completion)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            // Runs when the call emits. It posts JobOrderCancelledEvent with the
                            // ids from requestManager, shows the success dialog, logs the event
                            // and finishes.
                            EventBus
                                    .Companion
                                    .getInstance()
                                    .putJobOrderCancelledEvent(
                                            new JobOrderCancelledEvent(
                                                    requestManager.getRequest().getRequestId(),
                                                    requestManager.getRequest().getJobOrderId()));
                            String successfulCancel =
                                    LanguageManager.getInstance().getString("successful_cancel");

                            SipApplication.createPushDialog("", successfulCancel, null);
                            FirebaseEventLogger.logEvent(this, "req_cancel_press", null);
                            Log.d(TAG, "Request Canceled with id:"
                                    + requestCancelEvent.getRequest().getRequestId());
                            finish();
                        }, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    /**
     * Builds a loose map body. For an empty comment and providerId 0, only job_id, job_instance
     * and unassigned_only are sent.
     */
    private void cancelAllRequests(RequestCancelEvent requestCancelEvent, String comment, Boolean unassigned) {
        Map<String, Object> data = new HashMap<>();
        if (!comment.isEmpty()) {
            JsonObject attrib = new JsonObject();
            // The comment goes in as one attribute object with a fixed id and name, under
            // attrib_list.
            attrib.addProperty("attrib_id", 154);
            attrib.addProperty("name", "provider_cancel_comments");
            attrib.addProperty("value_text", comment);

            data.put("attrib_list", attrib);
        }
        if (requestCancelEvent.getRequest().getProviderId() != 0) {
            data.put("provider_id", requestCancelEvent.getRequest().getProviderId());
        }
        data.put("job_id", requestCancelEvent.getRequest().getJobId());
        data.put("job_instance",requestCancelEvent.getRequest().getJobInstanceId());
        data.put("unassigned_only", unassigned);

        // subscribeOn's position in the chain does not change where the call starts, so the
        // network work still runs on io and the result arrives on the main thread.
        Disposable disposable =
                Server.getInstance()
                        .cancelBundledAndUnbundledJobs(UserAuth.getAuthToken(this), data)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(response -> {
                            // On success, the request is removed from the calendar, a
                            // RequestCancelEvent is posted and the screen finishes. A failure with
                            // a message shows it, and any other outcome shows nothing.
                            if (response.body() != null &&
                                    response.body().isSuccess()) {
                                requestCancelEvent.getRequest().removeFromCalendar(this);
                                EventBus
                                        .Companion
                                        .getInstance()
                                        .putCancelRequestEvent(new RequestCancelEvent(requestManager.getRequest()));
                                String successfulCancel =
                                        LanguageManager.getInstance().getString("successful_cancel");

                                SipApplication.createPushDialog("", successfulCancel, null);
                                FirebaseEventLogger.logEvent(this, "req_cancel_press", null);
                                Log.d(TAG, "Request Canceled with id:"
                                        + requestCancelEvent.getRequest().getRequestId());
                                finish();
                            } else if (response.body() != null &&
                                    response.body().getMessage() != null) {
                                ViewUtil.showTempErrorDialog(this, response.body().getMessage());
                            }
                        }, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    /**********************************Intents***********************************/

    private void openRequestDetails(Request request) {
        // providerPhotoUrl is passed even when still null, and the launch uses the JOB_DETAILS
        // request code.
        Intent intent = new Intent(this, JobDetailsActivity.class);
        intent.putExtra("request", request);
        intent.putExtra("interpreter", requestManager.getAcceptedInterpreter());
        intent.putExtra("provider_photo", providerPhotoUrl);
        startActivityForResult(intent, JOB_DETAILS);
    }

    private void onHelpActionClicked() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(RequesterJobDetailsActivity.this);
        dialog.setMessage("To call customer support, dial 1-800-555-1212");
        dialog.setPositiveButton("OK", (dialog1, which) -> dialog1.dismiss());
    }

    /***********************************Retrofit******************************************/
    /******************Get Phone ***************************/

    private void getProviderPhoneNumber(int interpreterId) {
        // Each id is added only when it is zero or more, so a negative id is left out of the
        // lookup body.
        HashMap<String, Integer> profileData = new HashMap<>();
        if (interpreterId >= 0) {
            profileData.put("user_id", interpreterId);
        }
        if (requestManager.getRequest().getRequestId() >= 0) {
            profileData.put("request_id", requestManager.getRequest().getRequestId());
        }

        // Retrofit's enqueue delivers this callback on the Android main thread, so it may update
        // views. HTTP errors and network failures show nothing.
        Server.getInstance()
                .getProfileInfo(UserAuth.getAuthToken(this), profileData)
                .enqueue(new Callback<ProfileInfoResponse>() {
                    @Override
                    public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                List<ProfileInfo> profileInfoList = response.body().getProfileInfo();
                                if (profileInfoList != null) {
                                    for (ProfileInfo info : profileInfoList) {
                                        // The number is set on the interpreter object the current
                                        // manager holds, which lets later contact taps pass the
                                        // hasPhoneNumber check.
                                        if (info.getName().equals("mobile_phone")) {
                                            if (!info.getData().isJsonNull()) {
                                                if (requestManager.getAcceptedInterpreter() != null) {
                                                    requestManager.getAcceptedInterpreter().setPhoneNumber(info.getData().getAsString());
                                                }
                                            }
                                        }
                                        if (info.getName().equals("profile_picture")) {
                                            if (!info.getData().isJsonNull()) {
                                                providerPhotoUrl = info.getData().getAsString();
                                                // The lookup runs inside the overlay frame, so the
                                                // view is found only while a hired or arrived
                                                // overlay is attached.
                                                final ImageView profile = mapOverlayContent.findViewById(R.id.interpreter_hired_profile);
                                                if (profile != null) {
                                                    Picasso.get()
                                                            .load(Server.RESOURCE_BASE + providerPhotoUrl)
                                                            .into(profile);

                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                //failure
                                if (response.body().getMessage() != null) {
                                    // A response that is not a success with a message shows it as
                                    // a temporary error dialog.
                                    ViewUtil.showTempErrorDialog(RequesterJobDetailsActivity.this, response.body().getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ProfileInfoResponse> call, Throwable throwable) {
                    }
                });
    }

    /*****************************Contact Pop up *************************/

    private void startPhoneCall() {
        // Without an accepted interpreter or a number, nothing happens. Without CALL_PHONE, the
        // code either shows the rationale (and makes no call until the next tap) or requests the
        // permission under code 200.
        if (requestManager.getAcceptedInterpreter() != null
                && requestManager.getAcceptedInterpreter().hasPhoneNumber()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    ViewUtil.showMessageDialog(
                            this,
                            LanguageManager.getInstance().getString("phone_call_rationale"));
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            200);
                }
            } else {
                executePhoneCall();
            }
        }
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE, so this is reached only after the
     * permission check passes or the grant callback fires.
     */
    public void executePhoneCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + requestManager.getAcceptedInterpreter().getPhoneNumber()));
        startActivity(callIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 200 matches the request made in startPhoneCall. The call is placed only if the
        // first result is a grant, and an empty result array does nothing.
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    executePhoneCall();
                }
                break;
        }
    }

    @Override
    public void workerLocationAvailabilityChanged(boolean hasLocations) {
        // Called by the map fragment; this overrides whatever configWithRequest last decided for
        // the label.
        if (hasLocations) {
            workerLocationStatusLayout.setVisibility(View.GONE);
        } else {
            workerLocationStatusLayout.setVisibility(View.VISIBLE);
        }
    }
}
