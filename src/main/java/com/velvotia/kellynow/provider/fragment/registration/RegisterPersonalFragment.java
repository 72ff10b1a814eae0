/*
 * Collects the personal step of provider registration: an optional profile photo, username,
 * password, names, phone, email, preferred contact and an address chosen through a Places
 * autocomplete widget. onCreateView wires the views and listeners, and onActivityCreated then
 * fetches the RegistrationManager from RegisterActivity, which every listener writes into. Picking
 * a place reverse-geocodes its coordinates, stores the address and coordinates in the manager, and
 * sets the mSelectedValidAddress flag. The next button validates every field, stores the valid
 * ones under their form keys, and either moves the activity to the professional step or shows the
 * error view. The photo path checks the storage permission and then launches
 * ChooseProfilePhotoActivity, whose result is stored in the manager.
 */
package com.velvotia.kellynow.provider.fragment.registration;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.provider.activity.registration.RegisterActivity;
import com.velvotia.serveturelibrary.model.placeSearch.GooglePlaceSearchResult;
import com.velvotia.serveturelibrary.model.registration.RegistrationManager;
import com.velvotia.serveturelibrary.provider.view.RegistrationErrorView;
import com.velvotia.serveturelibrary.util.ChooseProfilePhotoActivity;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RegisterPersonalFragment extends RegisterValidationFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "TAG";
    /**
     * Request code that onActivityResult matches to recognize the photo picker's result.
     */
    private static final int CHOOSE_PROFILE_PHOTO_REQUEST = 8888;
    private static final int CHOOSE_ADDRESS_REQUEST = 9999;
    /**
     * True only after a place was picked and the manager reports its required address fields
     * filled. The clear button, autocomplete errors and geocoder failures set it back to false.
     */
    private boolean mSelectedValidAddress = false;
    /**
     * Set in onActivityCreated. onFormSubmitted uses it to advance to the next step.
     */
    private RegisterActivity activity;

    /**
     * Shared with the host activity. Validated fields, the profile image, the coordinates and the
     * selected address are all written here.
     */
    private RegistrationManager registrationManager;

    //views
    private EditText username;
    private EditText password;
    private EditText firstName;
    private EditText lastName;
    private EditText phoneNumber;
    private EditText emailAddress;
    private RadioButton rBtnText;
    private RadioButton rBtnEmail;
    private RadioButton rBtnBoth;
    private RadioButton rBtnNone;
    private RadioGroup contactRadioGroup;

    private LinearLayout profileContainer;
    private CircleImageView profileImage;
    private Button addPhotoButton;
    private Button nextStepButton;
    private ScrollView scrollView;

    private RegistrationErrorView errorView;

    // Address
    private View addressContainer;
    private TextView addressLabel;
    private TextView addressValue;

    /**
     * Child fragment taken from this layout. Its view hosts the clear button that is rewired
     * below.
     */
    private AutocompleteSupportFragment autocompleteFragment;
    /**
     * Uses the device's default locale for the addresses it returns.
     */
    private Geocoder mGeocoder;
    private List<GooglePlaceSearchResult> addresses;

    private TextView personalInfoTitle, tvPreferredContact, tvPhotoDescription;
    private TextView usernameTitle, passwordTitle, firstNameTitle, lastNameTitle, phoneTitle, emailTitle;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.provider_register_personal, null);

        profileImage = v.findViewById(R.id.register_profile_image);
        tvPhotoDescription = v.findViewById(R.id.tv_photo_description);
        addPhotoButton = v.findViewById(R.id.register_add_photo);

        personalInfoTitle = v.findViewById(R.id.textView69);
        tvPreferredContact = v.findViewById(R.id.register_pref_contact_text);
        rBtnText = v.findViewById(R.id.register_text_contact);
        rBtnEmail = v.findViewById(R.id.register_email_contact);
        rBtnBoth = v.findViewById(R.id.register_both_contact);
        rBtnNone = v.findViewById(R.id.register_none_contact);

        profileContainer = v.findViewById(R.id.profile_container);

        usernameTitle = v.findViewById(R.id.tv_register_username);
        passwordTitle = v.findViewById(R.id.tv_register_password);
        firstNameTitle = v.findViewById(R.id.tv_register_first_name);
        lastNameTitle = v.findViewById(R.id.tv_register_last_name);
        phoneTitle = v.findViewById(R.id.tv_register_phone);
        emailTitle = v.findViewById(R.id.tv_register_email);

        username = v.findViewById(R.id.register_username);
        // IME "next" on each field moves focus to the following field instead of closing the
        // keyboard.
        username.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        username.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        password = v.findViewById(R.id.register_password);
        password.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        firstName = v.findViewById(R.id.register_first_name);
        firstName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        firstName.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastName = v.findViewById(R.id.register_last_name);
        lastName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        lastName.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        phoneNumber = v.findViewById(R.id.register_phone);
        phoneNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Brings up the phone keypad for this field.
        phoneNumber.setRawInputType(InputType.TYPE_CLASS_PHONE);
        emailAddress = v.findViewById(R.id.register_email);
        emailAddress.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailAddress.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        contactRadioGroup = v.findViewById(R.id.register_contact_radio_group);

        addressContainer = v.findViewById(R.id.new_address_container);

        mGeocoder = new Geocoder(getActivity(), Locale.getDefault());

        // The layout must contain a fragment with this id, or the calls on the next lines fail
        // with a null reference.
        autocompleteFragment = (AutocompleteSupportFragment)
                getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME,
                Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS));

        // Limits predictions to street addresses. The LAT_LNG field requested above is needed by
        // onPlaceSelected.
        autocompleteFragment.setTypeFilter(TypeFilter.ADDRESS);

        // Replaces the widget's own clear action, so clearing also removes the address from the
        // manager, hides the shown value and marks the address invalid, then hides the button
        // itself.
        autocompleteFragment.getView().findViewById(R.id.places_autocomplete_clear_button)
                .setOnClickListener(v1 -> {
                    registrationManager.setSelectedAddress(null);
                    setAddressVisibility(false);
                    addressValue.setText("");
                    mSelectedValidAddress = false;
                    autocompleteFragment.setText("");
                    v1.setVisibility(View.GONE);
                });

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                try {
                    // Geocoding runs before any assignment, so an IOException leaves the manager
                    // untouched. The coordinates come from LAT_LNG, which was requested in
                    // setPlaceFields.
                    Address curAddress = getCityDetailsByCoordinates(place.getLatLng().latitude, place.getLatLng().longitude);

                    registrationManager.latitude = place.getLatLng().latitude;
                    registrationManager.longitude = place.getLatLng().longitude;
                    registrationManager.setSelectedAddress(curAddress);
                    setAddressVisibility(true);
                    // Shows the place's own formatted address, not the geocoded one stored in the
                    // manager.
                    addressValue.setText(place.getAddress());
                    // Validity comes from the manager's check of the geocoded address. A place
                    // whose result lacks required parts is shown on screen but still fails
                    // validation.
                    mSelectedValidAddress = registrationManager.areRequiredAddressFieldsFilled();

                } catch (IOException e) {
                    // On a geocoder failure nothing is stored. The field and the coordinates keep
                    // their previous values, but the previous address no longer counts as valid.
                    mSelectedValidAddress = false;
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(@NonNull Status status) {
                mSelectedValidAddress = false;
            }
        });

        addressLabel = v.findViewById(R.id.register_address_label);
        addressValue = v.findViewById(R.id.register_address_value);

        nextStepButton = v.findViewById(R.id.register_next_step);
        errorView = v.findViewById(R.id.register_personal_error_view);

        scrollView = v.findViewById(R.id.provider_register_personal_content);

        nextStepButton.setOnClickListener(this);
        nextStepButton.setBackgroundColor(ColorUtil.getPrimaryColor());
        addPhotoButton.setOnClickListener(this);

        contactRadioGroup.setOnCheckedChangeListener(this);

        addPhotoButton.setText(LanguageManager.getInstance().getString("add_photo_button"));
        tvPhotoDescription.setText(LanguageManager.getInstance().getString("add_photo_description"));

        personalInfoTitle.setText(LanguageManager.getInstance().getString("personal_info_title"));
        username.setHint(LanguageManager.getInstance().getString("placeholder_username"));
        password.setHint(LanguageManager.getInstance().getString("placeholder_password"));
        firstName.setHint(LanguageManager.getInstance().getString("placeholder_firstname"));
        lastName.setHint(LanguageManager.getInstance().getString("placeholder_lastname"));
        phoneNumber.setHint(LanguageManager.getInstance().getString("placeholder_phone_number"));
        emailAddress.setHint(LanguageManager.getInstance().getString("placeholder_email"));

        usernameTitle.setText(LanguageManager.getInstance().getString("placeholder_username"));
        passwordTitle.setText(LanguageManager.getInstance().getString("placeholder_password"));
        firstNameTitle.setText(LanguageManager.getInstance().getString("placeholder_firstname"));
        lastNameTitle.setText(LanguageManager.getInstance().getString("placeholder_lastname"));
        phoneTitle.setText(LanguageManager.getInstance().getString("placeholder_phone_number"));
        emailTitle.setText(LanguageManager.getInstance().getString("placeholder_email"));

        tvPreferredContact.setText(LanguageManager.getInstance().getString("preferred_contact_title"));
        rBtnText.setText(LanguageManager.getInstance().getString("registration_personal_text"));
        rBtnEmail.setText(LanguageManager.getInstance().getString("registration_personal_email"));
        rBtnBoth.setText(LanguageManager.getInstance().getString("registration_personal_both"));
        rBtnNone.setText(LanguageManager.getInstance().getString("preferred_contact_none"));

        addressLabel.setText(LanguageManager.getInstance().getString("address"));

        nextStepButton.setText(LanguageManager.getInstance().getString("next_button"));

        return v;
    }

    // Reverse-geocodes the coordinates and fills in the locality from the first result that has one
    private Address getCityDetailsByCoordinates(double lat, double lon) throws IOException {
        Address curAddress = null;

        // Asks for up to 50 matches. Example: if the first result has no locality and the third
        // has one, the first result is returned with the third's locality copied in. If the list
        // is null or empty, null is returned and stored as the selected address.
        List<Address> returnedAddresses = mGeocoder.getFromLocation(lat, lon, 50);

        if (returnedAddresses != null && !returnedAddresses.isEmpty()) {
            curAddress = returnedAddresses.get(0);

            for (Address cur : returnedAddresses) {
                if (cur.getLocality() != null) {
                    curAddress.setLocality(cur.getLocality());
                    break;
                }
            }
        }

        return curAddress;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saves the base class's default hint colors from an untouched field before anything
        // recolors it. username exists only after onCreateView has run.
        editTextHintColor = username.getHintTextColors();
        activity = (RegisterActivity) getActivity();
        registrationManager = activity.getRegistrationManager();
        // Runs here rather than in onCreateView because it needs the manager, which is only
        // available once the activity is known.
        updateUI();
    }

    @Override
    public void onClick(View v) {
        // A single listener serves both buttons and dispatches on the clicked view's id.
        if (v.getId() == R.id.register_next_step) {
            onFormSubmitted();
        } else if (v.getId() == R.id.register_add_photo) {
            checkStoragePermission();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so cancelling the picker keeps the previous photo. The
        // returned URI is stored under "profile_picture" and also shown in the preview.
        if (requestCode == CHOOSE_PROFILE_PHOTO_REQUEST && resultCode == Activity.RESULT_OK) {
            Uri dataPath = data.getData();
            registrationManager.resolveProfileImage(dataPath, "profile_picture");
            profileImage.setImageURI(dataPath);
        }

    }

    private void updateUI() {
        // When the manager says no profile image is needed, the photo section is hidden and
        // validation skips the missing-photo check.
        profileContainer.setVisibility(registrationManager.showProfileImage() ? View.VISIBLE : View.GONE);
    }

    public void startImageHandlingActivity() {
        Intent i = new Intent(getActivity(), ChooseProfilePhotoActivity.class);
        startActivityForResult(i, CHOOSE_PROFILE_PHOTO_REQUEST);
    }

    private void checkStoragePermission() {
        // Check for permission
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RegisterActivity.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST);
            return;
        }

        startImageHandlingActivity();
    }

    private boolean validateAndResolveFields() {
        // Every check runs even after one fails, so all invalid views are collected in one pass.
        // Fields that pass are written to the manager whatever the overall result.
        List<Integer> idErrors = new ArrayList<>();

        // Profile image
        if (registrationManager.showProfileImage() && registrationManager.isProfilePictureMissing()) {
            idErrors.add(profileImage.getId());
        }

        // Username
        String usernameString = username.getText().toString().trim();
        if (usernameString.isEmpty()) {
            idErrors.add(username.getId());
        } else {
            registrationManager.resolveTextItem(usernameString, "username");
        }

        // Password
        String passwordString = password.getText().toString().trim();
        // Length is measured after trimming. For example, "  abc12  " becomes 5 characters, is
        // rejected and gets the inline error, while passing clears that error.
        if (passwordString.length() < 6) {
            password.setError("The app requires 6 character passwords");
            idErrors.add(password.getId());
        } else {
            registrationManager.resolveTextItem(passwordString, "password");
            password.setError(null);
        }

        // First name
        String firstNameString = firstName.getText().toString().trim();
        if (firstNameString.isEmpty()) {
            idErrors.add(firstName.getId());
        } else {
            registrationManager.resolveTextItem(firstNameString, "first_name");
        }

        // Last name
        String lastNameString = lastName.getText().toString().trim();
        if (lastNameString.isEmpty()) {
            idErrors.add(lastName.getId());
        } else {
            registrationManager.resolveTextItem(lastNameString, "last_name");
        }

        // Phone number
        String phoneNumberString = phoneNumber.getText().toString().trim();
        // Accepts 10 to 19 characters after trimming, and formatting characters count toward that.
        // For example, "555-123-4567" has 12 characters and passes; no digit check is made.
        if (phoneNumberString.length() < 10 || phoneNumberString.length() >= 20) {
            idErrors.add(phoneNumber.getId());
        } else {
            registrationManager.resolveTextItem(phoneNumberString, "mobile_phone");
        }

        // Email address
        String emailAddressString = emailAddress.getText().toString().trim();
        // An empty string does not match the pattern, so a blank email is flagged as an error.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailAddressString).matches()) {
            idErrors.add(emailAddress.getId());
        } else {
            registrationManager.resolveTextItem(emailAddressString, "email_address");
        }

        // Preferred contact
        int checkedPreferredContact = contactRadioGroup.getCheckedRadioButtonId();
        // Stored codes are 1 for text, 2 for email, 3 for both and 0 for none. With nothing
        // checked, the label's id is flagged instead.
        if (checkedPreferredContact == R.id.register_text_contact) {
            registrationManager.resolveRadioButton(1, "pref_contact");
        } else if (checkedPreferredContact == R.id.register_email_contact) {
            registrationManager.resolveRadioButton(2, "pref_contact");
        } else if (checkedPreferredContact == R.id.register_both_contact) {
            registrationManager.resolveRadioButton(3, "pref_contact");
        } else if (checkedPreferredContact == R.id.register_none_contact) {
            registrationManager.resolveRadioButton(0, "pref_contact");
        } else {
            idErrors.add(R.id.register_pref_contact_text);
        }
        // Relies on the flag kept by the autocomplete listeners. The autocomplete fragment's id
        // marks the error.
        if (!mSelectedValidAddress) {
            idErrors.add(autocompleteFragment.getId());
        }

        // Runs on every submission, before setErrorStates, so the error states for this pass are
        // applied last.
        recolorValidationViews();

        if (idErrors.size() > 0) {
            setErrorStates(idErrors);
        }

        return idErrors.size() == 0;
    }

    private void onFormSubmitted() {
        if (validateAndResolveFields()) {
            // Moves to the next step only when every field passed.
            activity.showProfessionalFragment();
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            // Scrolls to the top so the error view is in sight.
            scrollView.scrollTo(0, 0);
            // The label turns red only when no address text is shown. An address that is displayed
            // but invalid leaves the label color unchanged.
            if (addressValue.getText().toString().isEmpty()) {
                addressLabel.setTextColor(errorColor);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Once a contact choice is made, the label returns to the normal text color, undoing any
        // error coloring.
        if (radioGroup.getId() == contactRadioGroup.getId()) {
            TextView preferredContactText = getView().findViewById(R.id.register_pref_contact_text);
            preferredContactText.setTextColor(textColor);
        }
    }

    private void setAddressVisibility(boolean visible) {
        // Only the value view is toggled; the address label stays visible either way.
        if (visible) {
            addressValue.setVisibility(View.VISIBLE);
        } else {
            addressValue.setVisibility(View.GONE);
        }
    }

}
