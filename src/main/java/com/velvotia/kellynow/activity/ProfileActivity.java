/*
 * Displays one user's profile. onCreate binds the views and reads the interpreter, user_id and
 * request_id extras from the intent. It then shows the privacy policy and terms links when Config
 * has them, and asks a ProfilePresenter, built with this activity as its screen, for the profile.
 * The overridden IProfileScreen methods are the callbacks through which that presenter can update
 * the screen: toggling the loading bar, filling the text views, handing a DynamicFieldManager to
 * the embedded fragment, showing status and missing-info views, and opening file URLs. userId and
 * requestId are fixed in onCreate and reused by getProfileInfo for reloads.
 */
package com.velvotia.kellynow.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.view.ProfileStatusView;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.model.Interpreter;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.GeneralData;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.provider.model.ProviderProfileAttribute;
import com.velvotia.serveturelibrary.requester.presenter.ProfilePresenter;
import com.velvotia.serveturelibrary.requester.screen.IProfileScreen;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends BaseActivity implements IProfileScreen {
    protected CircleImageView profileImage;
    protected TextView nameTv;
    protected TextView companyTv;
    protected TextView cellPhoneTv;
    protected TextView emailTv;
    protected TextView addressLine1Tv;
    protected TextView addressLine2Tv;
    protected Button contactButton;
    protected TextView blurbTv;
    protected TextView credentialsTv;
    protected TextView languagesTv;
    protected TextView vaccinationsTv;
    protected TextView statesLicensedTv;
    protected TextView maxTravelDistanceTv;

    protected ViewGroup paymentInformationContainer;
    protected TextView accountTypeTv;
    protected TextView accountNumberTv;
    protected TextView routingNumberTv;

    protected ProfileStatusView profileStatusView;
    private View contentView;
    private ProgressBar progressBar;

    private Interpreter interpreter;
    /**
     * Both ids are -1 when the intent lacks the extra; userId may then fall back to the
     * interpreter's id in onCreate.
     */
    private int userId;
    private int requestId;
    protected DynamicFieldFragment profileDynamicFragment;
    protected DynamicFieldManager dynamicFieldManager;
    /**
     * Stored by the setUserProfile and setOriginalProfileResponse callbacks; protected so
     * subclasses can read them.
     */
    protected UserProfile userProfile;
    protected ProfileInfoResponse originalProfileResponse;

    private ProfilePresenter presenter;
    protected View missingInfoView;
    protected Button missingInfoContact;

    private TextView tvPrivacyPolicy, tvTermsAndConditions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ProfilePresenter(this);
        setContentView(R.layout.profile_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString("profile_title"));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());

        profileImage = findViewById(R.id.profile_image_view);
        nameTv = findViewById(R.id.profile_name);
        companyTv = findViewById(R.id.profile_interpreting_name);
        addressLine1Tv = findViewById(R.id.profile_address_line1);
        addressLine2Tv = findViewById(R.id.profile_address_line2);
        contactButton = findViewById(R.id.profile_contact_button);
        blurbTv = findViewById(R.id.profile_blurb);
        credentialsTv = findViewById(R.id.profile_cridentials);
        languagesTv = findViewById(R.id.profile_languages);
        vaccinationsTv = findViewById(R.id.profile_vaccinations);
        statesLicensedTv = findViewById(R.id.profile_states_licensed);
        maxTravelDistanceTv = findViewById(R.id.profile_travel_distance);
        cellPhoneTv = findViewById(R.id.profile_cell_phone);
        emailTv = findViewById(R.id.profile_email);
        paymentInformationContainer = findViewById(R.id.profile_payment_information);
        accountTypeTv = findViewById(R.id.profile_account_type);
        accountNumberTv = findViewById(R.id.profile_account_number);
        routingNumberTv = findViewById(R.id.profile_routing_number);
        // Starts hidden; nothing in this class makes the payment block visible again.
        paymentInformationContainer.setVisibility(View.GONE);

        profileStatusView = findViewById(R.id.profile_status_view);
        // Kept hidden until setAwaitingVerificationView supplies a status.
        profileStatusView.setVisibility(View.GONE);

        missingInfoView = findViewById(R.id.profile_missing_information);
        missingInfoContact = findViewById(R.id.profile_missing_information_contact);

        contentView = findViewById(R.id.profile_activity_content);
        progressBar = findViewById(R.id.profile_activity_progress);

        // The fragment comes from the layout, so it must exist once setContentView has run;
        // setProfileDynamicFieldManager dereferences it without a null check.
        profileDynamicFragment = (DynamicFieldFragment) getSupportFragmentManager()
                .findFragmentById(R.id.profile_dynamic_fragment);

        interpreter = getIntent().getParcelableExtra("interpreter");
        // The presenter receives the interpreter, possibly null, before the profile request below
        // is issued.
        presenter.setInterpreter(interpreter);
        if (interpreter != null) {
            // Pre-fills the name so the header is not empty while loading; updateProfileInfo later
            // overwrites it with first and last name.
            nameTv.setText(interpreter.getName());
        }

        userId = getIntent().getIntExtra("user_id", -1);
        requestId = getIntent().getIntExtra("request_id", -1);
        // Example: no user_id extra gives -1, so an interpreter passed in the intent supplies the
        // id; with neither present, -1 is sent to the presenter.
        if (userId < 0 && interpreter != null) {
            userId = interpreter.getInterpreterId();
        }


        tvPrivacyPolicy = findViewById(R.id.tv_privacy_policy);
        tvTermsAndConditions = findViewById(R.id.tv_tc);

        GeneralData privacyPolicy = Config.getInstance().getPrivacyPolicy();
        GeneralData termsAndCondition = Config.getInstance().getTermsAndConditions();

        // Each link is made visible only when Config holds its text; otherwise it keeps the
        // layout's own visibility.
        if (privacyPolicy != null) {
            tvPrivacyPolicy.setVisibility(View.VISIBLE);
            // The policy text becomes the dialog message with an empty title and a null callback,
            // so the buttons only close the dialog.
            tvPrivacyPolicy.setOnClickListener(view ->
                    ViewUtil.showConfirmationMessage("",
                    privacyPolicy.getData_content(),
                    "OK",
                    "Cancel",
                    null,
                    getContext(),
                    false
            ));
        }

        if (termsAndCondition != null) {
            tvTermsAndConditions.setVisibility(View.VISIBLE);
            tvTermsAndConditions.setOnClickListener(view ->
                    ViewUtil.showConfirmationMessage("",
                            termsAndCondition.getData_content(),
                            "OK",
                            "Cancel",
                            null,
                            getContext(),
                            false
                    ));
        }

        // Issued after the interpreter is set on the presenter and after every view field is
        // bound, so callbacks can fill them.
        presenter.getProfileInfo(userId, requestId);
        contactButton.setOnClickListener(v -> {
            // The button does nothing unless an interpreter with a phone number was passed in.
            if (interpreter != null && interpreter.hasPhoneNumber()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // PHONE_TYPE_NONE means the device has no voice radio, so the number is shown for
                // dialing on another phone instead of offering a call.
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                    builder.setMessage("To call " + interpreter.getName() + ",\ndial " + interpreter.getPhoneNumber());
                } else {
                    builder.setMessage("Would you like to call " + interpreter.getName() + "?");
                }

                builder.setPositiveButton("Call", (dialog, which) -> dialog.dismiss());
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
                builder.create().show();
            }
        });
        contactButton.setBackgroundColor(ColorUtil.getPrimaryColor());
    }

    /**
     * Repeats the request with the ids captured in onCreate, so a reload targets the same user and
     * request.
     */
    public void getProfileInfo() {
        presenter.getProfileInfo(userId, requestId);
    }

    @Override
    public void updateProfileInfo(UserProfile userProfile) {
        // r lies in [0, 1), so (int)(r * 500 + 1) is 1 to 500; for example, r = 0.25 gives 126 and
        // the URL ends in "?random&126", making Picasso treat each load as a new URL.
        double r = Math.random();
        Picasso.get().load(userProfile.getProfilePhotoUrl() + "?random&" + (int) (r * 500 + 1)) // Random query parameter to avoid a cached image
                .placeholder(R.drawable.ic_missing_photo)
                .into(profileImage);

        // Can only show the image, never hide it, so the photo keeps the layout's visibility when
        // no matching attribute exists.
        setProfilePictureVisibility(userProfile);

        nameTv.setText(userProfile.getFirstName() + " " + userProfile.getLastName());
        companyTv.setText(userProfile.getCompanyName());
        addressLine1Tv.setText(userProfile.getAddressLine1());
        // Produces "city, state zip" from three separate fields.
        addressLine2Tv.setText(userProfile.getCity() + ", " + userProfile.getState() + " " + userProfile.getZipCode());
        blurbTv.setText(userProfile.getBio());
        // List fields are joined into one comma-separated line each by ViewUtil.
        credentialsTv.setText(ViewUtil.createCommaSeparatedString(userProfile.getSpecialties()));
        languagesTv.setText(ViewUtil.createCommaSeparatedString(userProfile.getKeyAttributesOffered()));
        vaccinationsTv.setText(ViewUtil.createCommaSeparatedString(userProfile.getMedicalVaccinations()));
        statesLicensedTv.setText(ViewUtil.createCommaSeparatedString(userProfile.getStatesLicensed()));
        maxTravelDistanceTv.setText(userProfile.getMaxTravelDistance());
        cellPhoneTv.setText(userProfile.getPhone());
        emailTv.setText(userProfile.getEmailAddress());
        accountTypeTv.setText(userProfile.getAccountType());
        // Account and routing numbers are passed through ViewUtil's X-masking before display
        // rather than shown raw.
        accountNumberTv.setText(ViewUtil.replaceNumberStringWithX(userProfile.getAccountNumber()));
        routingNumberTv.setText(ViewUtil.replaceNumberStringWithX(userProfile.getRoutingNumber()));
    }

    private void setProfilePictureVisibility(UserProfile userProfile) {
        // The match is case-insensitive and the loop does not stop at the first hit; a duplicate
        // attribute just sets VISIBLE again.
        for (ProviderProfileAttribute profileAttribute: userProfile.getProfileAttributes()) {
            if (profileAttribute.getName().equalsIgnoreCase("profile_picture")) {
                profileImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setProfileDynamicFieldManager(DynamicFieldManager dynamicFieldManager) {
        this.dynamicFieldManager = dynamicFieldManager;
        // The listener is attached before the manager is handed to the fragment, so any callback
        // the fragment raises while applying the manager finds it in place.
        profileDynamicFragment.setListener(new DynamicFieldFragment.DynamicFragmentListener() {
            @Override
            public void showMessage(String confirmationMessage) {
                Toast.makeText(ProfileActivity.this.getContext(), confirmationMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void setUriItem(Uri s3AbsoluteUrl, String fieldName, int fieldType) {
            }

            @Override
            public void getS3AbsoluteUrl(String mRequestedFieldAttributeValue) {
                // A value of exactly two characters is treated as no stored file and only toasts;
                // any other length goes to the presenter to resolve a URL, which can come back
                // through loadFile.
                if (mRequestedFieldAttributeValue.length() == 2) {
                    Toast.makeText(ProfileActivity.this.getContext(), "No resume found. Use Profile Editing mode to upload your resume.", Toast.LENGTH_SHORT).show();
                } else {
                    presenter.getS3AbsoluteUrl(mRequestedFieldAttributeValue);
                }
            }
            @Override
            public void removeFile(int uriPosition){
                Toast.makeText(ProfileActivity.this.getContext(), "removeFile:  " + uriPosition, Toast.LENGTH_SHORT).show();
            }
        });
        profileDynamicFragment.setDynamicFieldManager(dynamicFieldManager);
    }

    @Override
    public void setOriginalProfileResponse(ProfileInfoResponse originalProfileResponse) {
        // Kept as received; not used elsewhere in this class.
        this.originalProfileResponse = originalProfileResponse;
    }

    @Override
    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }
    @Override
    public void loadFile(String url) {
        Log.d("6812", "loadFile");
        openWebPage(url);
    }
    private void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // startActivity throws ActivityNotFoundException if no installed app can handle the parsed
        // URI.
        startActivity(intent);
    }

    /**
     * Shows the status view, hidden since onCreate, and passes the status code straight to
     * ProfileStatusView.
     */
    public void setAwaitingVerificationView(int status){
        profileStatusView.setVisibility(View.VISIBLE);
        profileStatusView.setStatus(status);
    }

    /**
     * Both branches set visibility explicitly, so repeated calls can hide a view shown earlier.
     */
    public void setMissingInfoView(boolean missingAtributes) {
        if (missingAtributes) {
            missingInfoView.setVisibility(View.VISIBLE);
        }
        else {
            missingInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoadingBar() {
        // The response may arrive after the activity starts finishing; the guard skips touching
        // views in that case.
        if (getContext() != null && !isFinishing()) {
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadingBar() {
        // Unlike hideLoadingBar this runs without a finishing check, hiding the content while the
        // request is pending.
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }
}
