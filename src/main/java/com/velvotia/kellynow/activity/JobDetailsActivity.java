/*
 * Shows one job request with its status, details, map location, the assigned worker's name and
 * photo, and ways to contact the worker or cancel the job. onCreate takes the Request from the
 * intent or, when it is absent, loads it by a notification id and hands off to the requester
 * details screen if no worker is attached. The shared interpreter object gathers the worker's id,
 * name and phone, first from the request's provider list and then from a profile lookup, and the
 * contact and photo handlers read it when tapped. Cancelling runs confirmation, an attribute
 * check, an optional comment, then the server call; Rx calls are disposed in onDestroy.
 */
package com.velvotia.kellynow.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.view.JobDetailsView;
import com.velvotia.kellynow.view.request.RequestStatusView;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.Interpreter;
import com.velvotia.serveturelibrary.model.Provider;
import com.velvotia.serveturelibrary.model.RealmAttribute;
import com.velvotia.serveturelibrary.model.RealmAttributeList;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.ServerModelRequest;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.AttributeListResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;
import com.velvotia.serveturelibrary.requester.fragment.RequestMapFragment;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobDetailsActivity extends BaseActivity {
    /**
     * Request code matched in onRequestPermissionsResult to retry callProvider once CALL_PHONE is
     * answered.
     */
    public static final int CALL_PERMISSION_REQUEST = 200;
    private final String TAG = "JobDetailsActivity";
    /**
     * Starts empty and is replaced by the intent's interpreter extra when present; later filled
     * with id, name and phone and read by the contact, call and profile handlers.
     */
    private Interpreter interpreter;
    private Request request;
    private TextView providerNameText;
    private CircleImageView profileImage;
    private JobDetailsView jobDetailsView;
    private LinearLayout attributesLinear;
    private RequestMapFragment mapFragment;
    private Button contactButton;
    private TextView specialties, vaccinations, instructions;
    private String providerPhotoUrl = null;
    private View instructionsContainer, lyContent;
    private ProgressBar progressBar;
    /**
     * Collects the Rx server calls so onDestroy can dispose them together.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private RequestStatusView requestStatusView;


    public JobDetailsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_details);
        Toolbar toolbar = findViewById(io.intercom.android.R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString("provider_job_details_title"));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());

        requestStatusView = findViewById(R.id.requestStatusView);
        profileImage = findViewById(R.id.job_details_profile_image);
        profileImage.setClickable(true);
        providerNameText = findViewById(R.id.job_details_provider_name);
        contactButton = findViewById(R.id.job_details_contact);
        contactButton.setText(LanguageManager.getInstance().getString("contact_button"));
        contactButton.setBackgroundColor(ColorUtil.getPrimaryColor());
        jobDetailsView = findViewById(R.id.job_details_view);
        attributesLinear = findViewById(R.id.job_details_attributes_linear);
        mapFragment = (RequestMapFragment) getSupportFragmentManager().findFragmentById(R.id.job_details_map);
        specialties = findViewById(R.id.job_details_specialties);
        vaccinations = findViewById(R.id.job_details_vaccinations);
        instructions = findViewById(R.id.job_details_instructions);
        instructionsContainer = findViewById(R.id.job_details_special_instructions_container);
        progressBar = findViewById(R.id.job_details_progress);
        lyContent = findViewById(R.id.lyContent);
        interpreter = new Interpreter();

        request = getIntent().getParcelableExtra("request");
        providerPhotoUrl = getIntent().getStringExtra("provider_photo");
        if (getIntent().hasExtra("interpreter")) {
            interpreter = getIntent().getParcelableExtra("interpreter");
        }
        // Without a Request the screen was opened from a notification; a missing id extra reads as
        // 0 and is still sent to the server.
        if (request == null) {
            int id = getIntent().getIntExtra("id_from_notification", 0);
            updateRequestData(id);
        } else {
            initUserInterface(request);
            // Until the profile lookup returns, the worker's name and phone come only from the
            // request's provider list.
            getProviderProfileInfo(request.getRequestId(), interpreter.getInterpreterId());
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the content's space in the layout while loading.
     */
    private void showSpinner() {
        lyContent.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideSpinner() {
        lyContent.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void updateRequestData(int id) {
        showSpinner();
        // The request id goes in a map body with the auth token; Retrofit delivers the callbacks
        // on the main thread, so views are touched directly.
        Server.getInstance().getRequestDetails(UserAuth.getAuthToken(this), ModelUtil.getMapBody(id)).enqueue(new Callback<ServerModelRequest>() {
            @Override
            public void onResponse(Call<ServerModelRequest> call, Response<ServerModelRequest> response) {
                // The spinner is hidden on success and on failure. An error response leaves it
                // showing beside the toast.
                if (response.isSuccessful()) {
                    hideSpinner();
                    Request r = response.body().createRequest();
                    request = r;
                    // The views are filled before the interpreter check, so the request is shown
                    // even when the screen then hands off to the requester details screen.
                    initUserInterface(r);
                    if (r.getInterpreter() == null) {
                        //Go back to Request if we didnt get an interpreter
                        Intent intent = new Intent(JobDetailsActivity.this, RequesterJobDetailsActivity.class);
                        intent.putExtra("request", r);
                        startActivity(intent);
                        finish();
                    } else {
                        // Copying the id keeps the profile-photo handler pointed at this worker.
                        interpreter.setId(r.getInterpreter().getInterpreterId());
                        getProviderProfileInfo(r.getRequestId(), r.getInterpreter().getInterpreterId());
                    }
                } else {
                    Toast.makeText(JobDetailsActivity.this, "Could not load request details", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ServerModelRequest> call, Throwable t) {
                hideSpinner();
                Toast.makeText(JobDetailsActivity.this, "Could not load request details", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getProviderProfileInfo(int requestId, int interpreterId) {
        HashMap<String, Integer> map = new HashMap<>();
        // user_id starts as the request id and is replaced by the interpreter id when that is zero
        // or more. With requestId 40 and interpreterId 7 the body is user_id 7, request_id 40;
        // with interpreterId -1 it is user_id 40, request_id 40.
        map.put("user_id", requestId);
        if (interpreterId >= 0) {
            map.put("user_id", interpreterId);
        }
        if (requestId >= 0) {
            map.put("request_id", requestId);
        }
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(JobDetailsActivity.this), map).enqueue(new Callback<ProfileInfoResponse>() {
            @Override
            public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                if (response.isSuccessful()) {
                    UserProfile profile = UserProfile.createFromProfileInfoResponse(response.body());
                    updateProfileData(profile);
                }
            }

            // A failed lookup changes nothing, leaving the name and phone taken from the provider
            // list.
            @Override
            public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {

            }
        });
    }

    private void updateProfileData(UserProfile profile) {
        // Overwrites the phone taken from the provider list, so calls and texts use the profile's
        // number from here on.
        interpreter.setPhoneNumber(profile.getPhone());
        providerNameText.setText(profile.getFirstName() + " " + profile.getLastName());
        Picasso.get()
                .load(Server.RESOURCE_BASE + profile.getProfilePhoto())
                .placeholder(R.drawable.ic_missing_photo)
                .into(profileImage);
    }

    private void initUserInterface(Request request) {
        // Only the first provider in the list is used as the worker to contact.
        if (request.getProviderList() != null && request.getProviderList().size() > 0) {
            Provider provider = (Provider) request.getProviderList().get(0);
            interpreter.setName(provider.getName());
            interpreter.setPhoneNumber(provider.getPhone());
        }

        // Status 1 and 2 both get the hired state with a cancel action; status 1 then also gets
        // setStatusActive, so for it both calls run in this order. Status 5 gets the complete
        // state, and other values leave the view as it was.
        if (request.getStatusType() == 2 || request.getStatusType() == 1) {
            requestStatusView.setStatusInterpreterHired(request.getJobPosition());
            requestStatusView.setActionButtonListener(view -> {
                cancelRequest();
            });
        } else if (request.getStatusType() == 5) {
            requestStatusView.setStatusComplete();
        }

        if (request.getStatusType() == 1) {
            requestStatusView.setStatusActive();
        }

        requestStatusView.setRequestType(request.getWhenType());

        jobDetailsView.populateRequestDetails(request);

        // A null list hides the whole section, while an empty list leaves the section shown.
        if (request.getSpecialties() == null) {
            findViewById(R.id.job_details_specialites_container).setVisibility(View.GONE);
        } else {
            specialties.setText(ViewUtil.createCommaSeparatedString(request.getSpecialties()));
        }

        if (request.getVaccinations() == null) {
            findViewById(R.id.job_details_vaccinations_container).setVisibility(View.GONE);
        } else {
            vaccinations.setText(ViewUtil.createCommaSeparatedString(request.getVaccinations()));
        }

        // Unlike the lists, empty instructions also hide their section.
        if (request.getSpecialInstructions() == null || request.getSpecialInstructions().isEmpty()) {
            instructionsContainer.setVisibility(View.GONE);
        } else {
            instructions.setText(request.getSpecialInstructions());
        }

        mapFragment.setRequestLocation(request.getLatLng());
        setProfilePictureOnClickListener(request);
        // The phone number is read only when call or text is tapped, so a number set later by the
        // profile lookup is the one used.
        contactButton.setOnClickListener(view -> ViewUtil.showContactPopupWindow(view, interpreter.getName(), null, new ViewUtil.ContactPopupListener() {
            @Override
            public void onCallClicked() {
                callProvider();
            }

            @Override
            public void onTextClicked() {
                sendSMS();
            }
        }));
    }

    private void setProfilePictureOnClickListener(final Request request)
    {
        // Passes the interpreter as it is at tap time, together with the request id, to the
        // profile screen.
        profileImage.setOnClickListener(v -> {
            Intent intent = new Intent(JobDetailsActivity.this, ProfileActivity.class);
            intent.putExtra("interpreter", interpreter);
            intent.putExtra("request_id", request.getRequestId());
            JobDetailsActivity.this.startActivity(intent);
        });
    }

    private void sendSMS() {
        // Texting needs no permission; ACTION_VIEW on an sms: link hands the number to a messaging
        // app.
        if (interpreter != null && interpreter.hasPhoneNumber()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + interpreter.getPhoneNumber())));
        } else {
            Toast.makeText(this, "No Phone Number for this Worker", Toast.LENGTH_LONG).show();
        }
    }

    private void callProvider() {
        // Permission is checked before the number, so a missing permission is requested even when
        // there is no number to call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            if (interpreter != null && interpreter.hasPhoneNumber()) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + interpreter.getPhoneNumber()));
                startActivity(callIntent);
            } else {
                Toast.makeText(JobDetailsActivity.this, "No Phone Number for this Worker", Toast.LENGTH_LONG).show();
            }
        } else {
            requestCallPermission();
        }
    }

    private void requestCallPermission() {
        // Permission has not been granted and must be requested.
        if (ContextCompat.checkSelfPermission(JobDetailsActivity.this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // When the system reports that a rationale is due, the user is sent straight to the
            // app settings instead of being asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                showAppSettings();
            } else {
                ActivityCompat.requestPermissions(JobDetailsActivity.this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PERMISSION_REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALL_PERMISSION_REQUEST:
                // On grant, callProvider runs again and now passes its permission check.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callProvider();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // A denial with no rationale due means the system will not ask again, so
                        // the settings screen is the only place left to grant it.
                        if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                            showAppSettings();
                        }
                    }
                }
                break;
        }
    }

    private void showAppSettings() {
        // Opens this app's page in the system settings, where the permission can be granted by
        // hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 667);
    }

    private void cancelRequest() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Cancel Job");
        alert.setMessage("Are you sure you want to cancel this job?");
        // Only the positive button goes on, and it checks the server's cancel attributes before
        // anything is cancelled.
        alert.setNegativeButton("No", (dialog, whichButton) -> dialog.dismiss());

        alert.setPositiveButton("Cancel Job", (dialog, whichButton) -> {
            checkCancelReason();
        });
        alert.create().show();
    }

    private Boolean isCancelCommentRequired(AttributeListResponse response) {
        // Returns true if any attribute named requester_cancel_comments is marked required; an
        // empty list gives false.
        for (Attribute a : response.getAttributeList()) {
            if( a.getName().equals("requester_cancel_comments") && a.isRequired() )
            {
                return true;
            }
        }
        return false;
    }

    private Boolean checkCancelReasonAttribute(AttributeListResponse response) {
        // Returns true if any attribute named requester_cancel_comments is marked for display; an
        // empty list gives false.
        for (Attribute a : response.getAttributeList()) {
            if( a.getName().equals("requester_cancel_comments") && a.isDisplay() )
            {
                return true;
            }
        }
        return false;
    }

    private String getSelectedLocation()
    {
        // The request, its action attributes, attribute 5 and its location must all be present, or
        // this chain throws a NullPointerException.
        return request.getActionAttributes().getAttributeById(5).getValueLocation().getName();
    }

    private void checkCancelReason() {

        RealmAttribute realmAttribute = new RealmAttribute();
        RealmAttributeList realmAttributeList = new RealmAttributeList();
        // Asks for the attributes of realm 12 only, sent as a one-element list.
        realmAttribute.setRealm(12);
        ArrayList<RealmAttribute> realm_list = new ArrayList<RealmAttribute>();
        realm_list.add(realmAttribute);
        realmAttributeList.setRealm_list(realm_list);

        Disposable disposable = Server.getInstance()
                .getRealmAttributes(UserAuth.getAuthToken(this), realmAttributeList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A response whose isSuccess is false does nothing: no dialog, no cancel and
                    // no message.
                    if( response.isSuccess() )
                    {
                        if( checkCancelReasonAttribute(response) )
                        {
                            // If the comment field is displayed, its required flag comes from the
                            // same response; otherwise the job is cancelled at once with an empty
                            // comment.
                            showCommentCancelDialog(isCancelCommentRequired(response));
                        }else{
                            cancelRequest("");
                        }
                    }
        }, throwable -> {
                    Log.e(TAG, "Could not load cancel attributes", throwable);
                    Toast.makeText(JobDetailsActivity.this, "Could not cancel job", Toast.LENGTH_LONG).show();
        });
        subscriptions.add(disposable);
    }

    private void showCommentCancelDialog(Boolean isCommentRequired)
    {
        String providerLocation = getSelectedLocation();
        // Date and time are joined with a comma and space, so date D and time T read as "D, T";
        // location, time and position fill the message in that order.
        String providerTime = request.getRequestDateString() + ", " + request.getRequestTime();
        String providerPosition = request.getJobPosition();

        ViewUtil.showAlertDialogWithInputField(
                LanguageManager.getInstance().getString("alert_popup_warning_title"),
                LanguageManager.getInstance().getString("provider_job_details_cancelling_message",
                        new String[]{providerLocation,providerTime,providerPosition}),
                LanguageManager.getInstance().getString("alert_popup_OK"),
                LanguageManager.getInstance().getString("alert_popup_cancel"),
                new ViewUtil.DialogCommentListener() {
                    @Override
                    public void onOkClickedWithComment(String comment) {
                        cancelRequest(comment);
                    }

                    // Dismissing the comment dialog leaves the job as it is.
                    @Override
                    public void onCancelClicked() {

                    }
                },this, false, 1, LanguageManager.getInstance().getString("cancel_reason_button"), isCommentRequired);
    }

    private void cancelRequest(String comment) {
        ServiceRequestCompletion completion = new ServiceRequestCompletion();
        completion.setCancelled();
        completion.setRequestId(request.getRequestId());
        // An empty comment sends no cancel comment at all; comment must not be null, since isEmpty
        // is called on it.
        if (!comment.isEmpty()) {
            completion.setCancelComment(comment);
        }
        Disposable subscription = Server.getInstance().completeServiceRequest(UserAuth.getAuthToken(this), completion)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        Log.d(TAG, "Request Canceled with id:" + request.getRequestId());
                        // After a successful cancel the screen is left the same way back would
                        // leave it.
                        onBackPressed();
                    } else {
                        Toast.makeText(JobDetailsActivity.this, "Could not cancel job", Toast.LENGTH_LONG).show();
                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    Toast.makeText(JobDetailsActivity.this, "Could not cancel job", Toast.LENGTH_LONG).show();
                });


        subscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        // Disposes the pending Rx calls so their callbacks are not delivered to a destroyed
        // activity.
        subscriptions.clear();
        super.onDestroy();
    }

    @Override
    public void showLoadingBar() {

    }

    @Override
    public void hideLoadingBar() {

    }
}
