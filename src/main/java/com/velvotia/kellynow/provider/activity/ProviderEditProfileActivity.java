/*
 * Lets a provider edit their profile: onCreate finds every view, sets localized labels and hints,
 * wires listeners, and builds a ProviderEditProfilePresenter from the profile passed in the intent
 * plus a UserProfileDiff seeded from the application's EditProfileController. Focus and
 * radio-group listeners report which field the user touched, and createResolvedItemFromViewId
 * turns a field's trimmed text into a diff entry only when it differs from the stored profile.
 * Photo changes go through a storage-permission check, then a chooser activity whose result is
 * shown with Picasso and handed to the presenter. The presenter drives the screen back through the
 * IProviderEditProfileScreen methods, and setResultAndClose returns the finished diff to the
 * caller.
 */
package com.velvotia.kellynow.provider.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.SipApplication;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;
import com.velvotia.serveturelibrary.provider.model.EditProfileController;
import com.velvotia.serveturelibrary.provider.model.ProviderProfileAttribute;
import com.velvotia.serveturelibrary.provider.presenter.IProviderEditProfileScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderEditProfilePresenter;
import com.velvotia.serveturelibrary.util.ChooseProfilePhotoActivity;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class ProviderEditProfileActivity extends BaseActivity implements View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener, IProviderEditProfileScreen {
    //region    Constants
    private static final int CHOOSE_PROFILE_PHOTO_REQUEST = 34952;
    //endregion
    //region    Fields
    private ProviderEditProfilePresenter presenter;

    //region Title fields
    private TextView tvPersonalInformation;
    private TextView usernameTitle;
    private TextView passwordTitle;
    private TextView firstNameTitle;
    private TextView lastNameTitle;
    private TextView phoneTitle;
    private TextView emailTitle;
    private TextView tvPreferredContact;
    private TextView tvProfessionalInformation;
    private TextView tvGender;
    //endregion

    //region User fields
    private Button changePhotoButton;
    private EditText username;
    private RadioGroup gender;
    private EditText password;
    private EditText firstName;
    private EditText lastName;
    private EditText phone;
    private EditText emailAddress;
    private RadioGroup prefContact;
    private EditText mSelectedAddress;
    private RadioGroup accountType;
    private EditText accountNumber;
    private EditText routingNumber;
    //endregion

    private FloatingActionButton saveChanges;
    private LinearLayout profileImageContainer;
    private ImageView profilePhoto;
    private Button testModeButton;

    /**
     * Holds the loading dialog from showLoadingBar so hideLoadingBar can dismiss it; the test-mode
     * dialog uses its own local variable and leaves this field untouched.
     */
    private AlertDialog alertDialog;
    private AutocompleteSupportFragment autocompleteFragment;

    //endregion
    //region    Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_edit_profile);

        // Set up UI
        Toolbar toolbar = findViewById(io.intercom.android.R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString("edit_profile_button"));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);

        tvPersonalInformation = findViewById(R.id.textView54);
        tvPreferredContact = findViewById(R.id.textView53);
        tvProfessionalInformation = findViewById(R.id.textView55);
        tvGender = findViewById(R.id.textView52);
        profileImageContainer = findViewById(R.id.profile_image_container);
        usernameTitle = findViewById(R.id.tv_profile_username);
        passwordTitle = findViewById(R.id.tv_profile_password);
        firstNameTitle = findViewById(R.id.tv_profile_first_name);
        lastNameTitle = findViewById(R.id.tv_profile_last_name);
        phoneTitle = findViewById(R.id.tv_profile_phone_number);
        emailTitle = findViewById(R.id.tv_profile_email_address);
        testModeButton = findViewById(R.id.test_mode_button);
        username = findViewById(R.id.edit_profile_username);
        // Every editable field and radio group gets this activity as its focus listener, so
        // onFocusChange can tell the presenter which view the user entered.
        username.setOnFocusChangeListener(this);
        password = findViewById(R.id.edit_profile_password);
        password.setOnFocusChangeListener(this);
        firstName = findViewById(R.id.edit_profile_first_name);
        firstName.setOnFocusChangeListener(this);
        lastName = findViewById(R.id.edit_profile_last_name);
        lastName.setOnFocusChangeListener(this);
        gender = findViewById(R.id.edit_profile_gender_group);
        // Gender shares the checked-change listener, but onCheckedChanged has no branch for the
        // gender ids, so checking a gender records nothing there.
        gender.setOnCheckedChangeListener(this);
        gender.setOnFocusChangeListener(this);
        phone = findViewById(R.id.edit_profile_phone_number);
        phone.setOnFocusChangeListener(this);
        emailAddress = findViewById(R.id.edit_profile_email_address);
        emailAddress.setOnFocusChangeListener(this);
        prefContact = findViewById(R.id.edit_profile_pref_contact);
        prefContact.setOnCheckedChangeListener(this);
        prefContact.setOnFocusChangeListener(this);

        TextView mTvAddressLabel = findViewById(R.id.tv_address_label);
        mSelectedAddress = findViewById(R.id.et_selected_address);
        // Removing the key listener stops typing into the address box; its text comes only from
        // setSelectedAddress.
        mSelectedAddress.setKeyListener(null);
        mTvAddressLabel.setText(LanguageManager.getInstance().getString("selected_address"));

        // Initialize the AutocompleteSupportFragment.
        autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(
                Place.Field.ID,
                Place.Field.NAME,
                Place.Field.LAT_LNG,
                Place.Field.ADDRESS,
                Place.Field.ADDRESS_COMPONENTS
        ));
        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // Both the selected place and any selection error are handed straight to the
                // presenter; this activity does nothing else with them.
                presenter.onPlaceSelected(place);
            }

            @Override
            public void onError(@NonNull Status status) {
                presenter.onPlaceSelectedError(status);
            }
        });

        accountType = findViewById(R.id.edit_profile_account_type);
        accountType.setOnCheckedChangeListener(this);
        accountType.setOnFocusChangeListener(this);
        accountNumber = findViewById(R.id.edit_profile_account_number);
        accountNumber.setOnFocusChangeListener(this);
        routingNumber = findViewById(R.id.edit_profile_routing_number);
        routingNumber.setOnFocusChangeListener(this);

        profilePhoto = findViewById(R.id.edit_profile_image_view);
        changePhotoButton = findViewById(R.id.edit_profile_change_photo);
        saveChanges = findViewById(R.id.provider_edit_update_button);

        tvPersonalInformation.setText(LanguageManager.getInstance().getString("personal_info_title"));
        username.setHint(LanguageManager.getInstance().getString("placeholder_username"));
        tvGender.setText(LanguageManager.getInstance().getString("gender"));
        password.setHint(LanguageManager.getInstance().getString("placeholder_password"));
        firstName.setHint(LanguageManager.getInstance().getString("placeholder_firstname"));
        lastName.setHint(LanguageManager.getInstance().getString("placeholder_lastname"));
        phone.setHint(LanguageManager.getInstance().getString("placeholder_phone_number"));
        emailAddress.setHint(LanguageManager.getInstance().getString("placeholder_email"));

        tvPreferredContact.setText(LanguageManager.getInstance().getString("preferred_contact_title"));

        usernameTitle.setText(LanguageManager.getInstance().getString("placeholder_username"));
        passwordTitle.setText(LanguageManager.getInstance().getString("placeholder_password"));
        firstNameTitle.setText(LanguageManager.getInstance().getString("placeholder_firstname"));
        lastNameTitle.setText(LanguageManager.getInstance().getString("placeholder_lastname"));
        phoneTitle.setText(LanguageManager.getInstance().getString("placeholder_phone_number"));
        emailTitle.setText(LanguageManager.getInstance().getString("placeholder_email"));
        // The radio buttons are looked up inside their groups and relabelled from LanguageManager;
        // onCheckedChanged later reads these same labels back as the values it compares.
        TextView maleRadioButton = gender.findViewById(R.id.edit_profile_male);
        maleRadioButton.setText(LanguageManager.getInstance().getString("male"));
        TextView femaleRadioButton = gender.findViewById(R.id.edit_profile_female);
        femaleRadioButton.setText(LanguageManager.getInstance().getString("female"));

        //pref contact
        TextView prefContactTextRadioButton = prefContact.findViewById(R.id.edit_profile_text);
        prefContactTextRadioButton.setText(LanguageManager.getInstance().getString("preferred_contact_text"));
        TextView prefContactEmailRadioButton = prefContact.findViewById(R.id.edit_profile_email);
        prefContactEmailRadioButton.setText(LanguageManager.getInstance().getString("registration_personal_email"));
        TextView prefContactBothRadioButton = prefContact.findViewById(R.id.edit_profile_both);
        prefContactBothRadioButton.setText(LanguageManager.getInstance().getString("preferred_contact_both"));
        TextView prefContactNoneRadioButton = prefContact.findViewById(R.id.edit_profile_none);
        prefContactNoneRadioButton.setText(LanguageManager.getInstance().getString("preferred_contact_none"));

        tvProfessionalInformation.setText(LanguageManager.getInstance().getString("bio_section_title_2"));

        // The toolbar back, photo, test-mode and save clicks each forward straight to the
        // presenter with no work of their own.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.navigateBack();
            }
        });

        changePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.changePhoto();
            }
        });

        testModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.changeTestMode();
            }
        });

        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.saveProfileData();
            }
        });

        // ProviderProfileActivity places this controller on the application before starting this
        // screen; both the controller and its profile list copy must be present, since the diff is
        // built from that list.
        EditProfileController editProfileController = ((SipApplication) getApplication()).getEditProfileController();
        if ((editProfileController != null) && (editProfileController.getProfileInfoListCopy() != null)) {
            // The profile comes from the intent extra keyed "user_profile", the same key
            // ProviderProfileActivity writes.
            UserProfile userProfile = getIntent().getParcelableExtra("user_profile");
            UserProfileDiff userProfileDiff = new UserProfileDiff(editProfileController.getProfileInfoListCopy());
            // The dynamic-field fragment is found by id in the layout and handed to the presenter
            // along with the profile and the fresh diff.
            DynamicFieldFragment dynamicFieldFragment = (DynamicFieldFragment) getSupportFragmentManager().findFragmentById(R.id.edit_profile_dynamic_fragment);
            presenter = new ProviderEditProfilePresenter(this, userProfile, userProfileDiff, dynamicFieldFragment);
        } else {
            // Without the controller the presenter is never built, so the screen shows a warning
            // whose button calls close and finishes the activity.
            showAlertDialog(LanguageManager.getInstance().getString("alert_popup_warning_title"),
                    LanguageManager.getInstance().getString("general_error_message"),
                    LanguageManager.getInstance().getString("alert_popup_OK"), null, this::close, null);
        }
    }
    //endregion

    //region    User Actions
    public void startImageHandlingActivity() {
        // Launches the chooser for a result; the picked image comes back in onActivityResult under
        // CHOOSE_PROFILE_PHOTO_REQUEST.
        Intent chooseProfilePhotoIntent = new Intent(this, ChooseProfilePhotoActivity.class);
        startActivityForResult(chooseProfilePhotoIntent, CHOOSE_PROFILE_PHOTO_REQUEST);
    }

    // get permission for apps with target version above 22 (Marshmallow >= v23)
    private void checkStoragePermission() {
        // When the write-storage permission is already granted the chooser opens at once;
        // otherwise the permission is requested and onRequestPermissionsResult continues the flow
        // under the same request code.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    666);
        } else {
            startImageHandlingActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 666:
                // Only the first entry is checked because only one permission was requested; an
                // empty result array, which Android returns when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startImageHandlingActivity();
                } else {
                    // Permission denied for storage read.
                    // If Marshmallow
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // should we show an explanation?
                        if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                            // user has selected never ask again, so send to settings to allow
                            showAppSettings();
                        } else {
                            // permission denied but they have not selected never ask again...
                            // so just take no action
                        }
                    }
                }
                // The return ends every path of this case; other request codes fall out of the
                // switch with no action.
                return;
        }
    }

    private void showAppSettings() {
        // Opens this app's system details page, with the package URI built from getPackageName so
        // the settings screen targets this app; onActivityResult has no case for this request
        // code, so returning from settings triggers nothing here.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 667);
    }
    //endregion

    //region    Activity Result Handling
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, so a photo pick the user backs out of
        // leaves both the current image and the presenter unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PROFILE_PHOTO_REQUEST: {
                    Uri imageUri = data.getData();
                    // The picked image is shown at once from its URI, then the same URI is given
                    // to the presenter to record as the profile image attribute.
                    Picasso.get()
                            .load(imageUri)
                            .into(profilePhoto);
                    presenter.setProfileImageAttribute(imageUri);
                    break;
                }
                case 1232: {
                    // Results for this request code are forwarded unchanged to the presenter,
                    // together with their data.
                    presenter.setActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }
    //endregion

    //region    Helper Methods
    public void updateUi(UserProfile userProfile) {
        // Math.random() gives [0,1), so this value lies in [1,501) and intValue yields 1 to 500;
        // for 0.3 the URL ends "?random&151". The varying suffix changes the URL string, so
        // Picasso usually misses a cached copy of an earlier image.
        Double random = Math.random() * 500 + 1;
        Picasso.get()
                .load(userProfile.getProfilePhotoUrl() + "?random&" + random.intValue())
                .placeholder(R.drawable.ic_missing_photo)
                .into(profilePhoto);
        // The photo container is only ever made visible here, when any attribute is named
        // profile_picture ignoring case; this method never hides it again.
        for (ProviderProfileAttribute profileAttribute : userProfile.getProfileAttributes()) {
            if (profileAttribute.getName().equalsIgnoreCase("profile_picture")) {
                profileImageContainer.setVisibility(View.VISIBLE);
            }
        }
        username.setText(userProfile.getUsername());
        firstName.setText(userProfile.getFirstName());
        lastName.setText(userProfile.getLastName());
        phone.setText(userProfile.getPhone());
        emailAddress.setText(userProfile.getEmailAddress());
        // Any gender other than "male" (ignoring case) selects female; in the same way, preferred
        // contact falls back to none and account type falls back to savings. Each getter must
        // return non-null, since equalsIgnoreCase is called on its result.
        if (userProfile.getGender().equalsIgnoreCase("male")) {
            gender.check(R.id.edit_profile_male);
        } else {
            gender.check(R.id.edit_profile_female);
        }
        if (userProfile.getPreferredContact().equalsIgnoreCase("text")) {
            prefContact.check(R.id.edit_profile_text);
        } else if (userProfile.getPreferredContact().equalsIgnoreCase("email")) {
            prefContact.check(R.id.edit_profile_email);
        } else if (userProfile.getPreferredContact().equalsIgnoreCase("both")) {
            prefContact.check(R.id.edit_profile_both);
        } else {
            prefContact.check(R.id.edit_profile_none);
        }
        if (userProfile.getAccountType().equalsIgnoreCase("checking")) {
            accountType.check(R.id.edit_profile_checking);
        } else {
            accountType.check(R.id.edit_profile_savings);
        }
        accountNumber.setText(userProfile.getAccountNumber());
        routingNumber.setText(userProfile.getRoutingNumber());
    }

    /**
     * Compares the one field named by viewId with the stored profile and writes to the given diff
     * only when the trimmed text differs, then returns that same diff object. For example, " Ann "
     * trims to "Ann", and if the profile holds "Ann" nothing is added. Unmatched ids leave the
     * diff as it is, and a null viewId throws when it is unboxed for the first comparison.
     */
    public UserProfileDiff createResolvedItemFromViewId(UserProfileDiff userProfileDiff, UserProfile userProfile, Integer viewId) {
        if (viewId == R.id.edit_profile_username) {
            String usernameValue = username.getText().toString().trim();
            if (!usernameValue.equals(userProfile.getUsername())) {
                userProfileDiff.setNewUsername(usernameValue);
            }
        } else if (viewId == R.id.edit_profile_password) {
            // The password has no stored value to compare against, so any non-empty trimmed entry
            // is set and a blank box means no change.
            String passwordValue = password.getText().toString().trim();
            if (passwordValue.length() > 0) {
                userProfileDiff.setNewPassword(passwordValue);
            }
        } else if (viewId == R.id.edit_profile_first_name) {
            String firstNameValue = firstName.getText().toString().trim();
            // Profile text fields are recorded as attributes under fixed names such as first_name
            // or dd_acct_number, not under their view ids.
            if (!(firstNameValue.equals(userProfile.getFirstName())))
                userProfileDiff.addProfileTextAttribute("first_name", firstNameValue);
        } else if (viewId == R.id.edit_profile_last_name) {
            String lastNameValue = lastName.getText().toString().trim();
            if (!(lastNameValue.equals(userProfile.getLastName())))
                userProfileDiff.addProfileTextAttribute("last_name", lastNameValue);
        } else if (viewId == R.id.edit_profile_phone_number) {
            String phoneValue = phone.getText().toString().trim();
            if (!(phoneValue.equals(userProfile.getPhone())))
                userProfileDiff.addProfileTextAttribute("mobile_phone", phoneValue);
        } else if (viewId == R.id.edit_profile_email_address) {
            String emailValue = emailAddress.getText().toString().trim();
            if (!(emailValue.equals(userProfile.getEmailAddress())))
                userProfileDiff.addProfileTextAttribute("email_address", emailValue);
        } else if (viewId == R.id.edit_profile_account_number) {
            String accountNumberValue = accountNumber.getText().toString().trim();
            if (!(accountNumberValue.equals(userProfile.getAccountNumber())))
                userProfileDiff.addProfileTextAttribute("dd_acct_number", accountNumberValue);
        } else if (viewId == R.id.edit_profile_routing_number) {
            String routingNumberValue = routingNumber.getText().toString().trim();
            if (!(routingNumberValue.equals(userProfile.getRoutingNumber())))
                userProfileDiff.addProfileTextAttribute("dd_route_number", routingNumberValue);
        }
        return userProfileDiff;
    }
    public void updateProfilePhoto(String url) {
        // Dropping this URL from Picasso's cache makes the next load of it fetch the image again
        // instead of reusing the cached copy.
        Picasso.get().invalidate(url);
    }
    public void setResultAndClose(String key, UserProfileDiff userProfileDiff) {
        // The diff is placed under the caller's key and returned with RESULT_OK;
        // ProviderProfileActivity reloads profile info only on that result code.
        Intent bundleIntent = new Intent();
        bundleIntent.putExtra(key, userProfileDiff);
        setResult(RESULT_OK, bundleIntent);
        this.finish();
    }

    public void startImageHandling() {
        // Photo handling always passes through the permission check before the chooser can open.
        checkStoragePermission();
    }

    public void showGender() {
        // The gender controls keep the visibility set in the layout until this is called; it is
        // the only place in this class that shows them.
        gender.setVisibility(View.VISIBLE);
        tvGender.setVisibility(View.VISIBLE);
    }

    public void setSelectedAddress(Place place, Address address){
        // Only the place's address string is shown; the Address argument is not read here.
        mSelectedAddress.setText(place.getAddress());
        mSelectedAddress.setVisibility(View.VISIBLE);
    }
    //endregion

    //region    Listeners
    @Override
    public void restartApp() {
        // Delegates the restart to triggerRebirth from BaseActivity.
        triggerRebirth(this, null);
    }

    private void setSelectedText(TextView textView, String value) {
        // Null or empty values hide the view with GONE, so it takes no space; any other value
        // shows the view with that text.
        if ((value != null) && (!value.isEmpty())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only a gain of focus is reported, so the presenter hears of each field as the user
        // enters it; loss of focus is ignored.
        if (hasFocus && presenter != null) presenter.setChangedView(view.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A radio change is recorded only when the checked button's label text differs from the
        // stored account type or preferred contact, and the presenter is given the checked id
        // rather than the text. For example, if the stored account type equals the checking label
        // and checking is picked again, nothing is added.
        if (presenter != null) {
            UserProfileDiff userProfileDiff = presenter.getUserProfileDiff();
            UserProfile userProfile = presenter.getUserProfile();
            if ((userProfileDiff != null) && (userProfileDiff != null)) {
                if ((checkedId == R.id.edit_profile_savings) || (checkedId == R.id.edit_profile_checking)) {
                    // findViewById(checkedId) returns the checked button itself, so its visible,
                    // localized label is the value compared.
                    RadioButton radioButton = findViewById(checkedId);
                    String newDataValue = radioButton.getText().toString();
                    if (!(newDataValue.equals(userProfile.getAccountType()))) {
                        presenter.addProfileListAttribute("dd_acct_type", checkedId);
                    }
                } else if ((checkedId == R.id.edit_profile_text) || (checkedId == R.id.edit_profile_email) || (checkedId == R.id.edit_profile_both) || (checkedId == R.id.edit_profile_none)) {
                    RadioButton radioButton = findViewById(checkedId);
                    String newDataValue = radioButton.getText().toString();
                    if (!(newDataValue.equals(userProfile.getPreferredContact()))) {
                        presenter.addProfileListAttribute("pref_contact", checkedId);
                    }
                }

            }
        }
    }
    //endregion

    //region IProviderEditProfileScreen
    public void close() {
        // Finishes without setting a result, so the caller gets no RESULT_OK and does not reload
        // the profile.
        this.finish();
    }

    @Override
    public boolean isGenderSelected(int checkedId) {
        return true;
    }

    @Override
    public boolean isTextSelected(int checkedId) {
        return checkedId == R.id.edit_profile_text;
    }

    @Override
    public boolean isEmailSelected(int checkedId) {
        return checkedId == R.id.edit_profile_email;
    }

    @Override
    public boolean isBothSelected(int checkedId) {
        return checkedId == R.id.edit_profile_both;
    }

    @Override
    public boolean isAccountSelected(int checkedId) {
        // Only the savings id counts as selected here; checking returns false.
        return checkedId == R.id.edit_profile_savings;
    }

    @Override
    public void hideLoadingBar() {
        // Dismissing is skipped once the activity is destroyed, and even before that the dialog is
        // dismissed only while it is showing.
        if (isDestroyed()) return;
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
    }

    @Override
    public void showLoadingBar() {
        // Each call builds a new loading dialog and replaces the field; the dialog is shown only
        // while the activity is not finishing.
        alertDialog = ViewUtil.createLoadingDialog(this);
        if (!isFinishing())
            alertDialog.show();
    }

    @Override
    public void setTestMode(final boolean test) {
        // The flag picks which of the two string resources labels the button.
        testModeButton.setText(getText(test ? R.string.test_mode_prod : R.string.test_mode_dev));
    }

    @Override
    public void showTestModeChangerDialog(final boolean test) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title fills the test_mode_message format with the mode name, chosen by the same flag
        // rule as setTestMode.
        builder.setTitle(getString(R.string.test_mode_message, getString(test ? R.string.test_mode_prod : R.string.test_mode_dev)));
        builder.setPositiveButton(getString(R.string.general_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming dismisses the dialog before asking the presenter to sign out and
                // switch modes; cancel only dismisses.
                presenter.signOutAndChangeTestMode(test);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // This local variable shadows the loading-dialog field, so hideLoadingBar never dismisses
        // this dialog.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void startLoginActivity() {
        // Forwards to BaseActivity's startLoginActivity.
        super.startLoginActivity();
    }

    //endregion
}
