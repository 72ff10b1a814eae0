/*
 * Drives the provider's edit-profile screen by collecting every edit into one UserProfileDiff and
 * sending it to the server. The constructor connects the dynamic field fragment so that picking or
 * removing a resume updates the diff. It also snapshots the starting professional fields and shows
 * the profile on the screen. On save, saveProfileData uploads a changed resume first and calls
 * callUpdateProfile only after that upload succeeds, so the returned file key is already in the
 * diff when it is sent. callUpdateProfile builds the diff from changed dynamic fields and from the
 * view ids recorded by setChangedView, and on success closes the screen with the diff as its
 * result.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.common.registration.ContentUriRequestBody;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.FileUploadDynamicField;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;
import com.velvotia.serveturelibrary.provider.model.EditProfileDynamicFieldController;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProviderEditProfilePresenter extends Presenter<IProviderEditProfileScreen, Void> {

    private UserProfile userProfile;
    /**
     * The single diff that collects all edits; it is the payload sent to the server and the object
     * returned to the caller on success.
     */
    private UserProfileDiff userProfileDiff;
    private DynamicFieldFragment dynamicFieldFragment;
    private final Geocoder mGeocoder;
    private EditProfileDynamicFieldController editProfileDynamicFieldController;

    /**
     * Keyed by view id; the values are always true and only the keys are read, in
     * createUserProfileDiff.
     */
    private HashMap<Integer, Boolean> changedViews;

    public ProviderEditProfilePresenter(IProviderEditProfileScreen screen, UserProfile userProfile, UserProfileDiff userProfileDiff, DynamicFieldFragment dynamicFieldFragment) {
        super(screen, null);

        this.userProfile = userProfile;
        this.userProfileDiff = userProfileDiff;
        this.userProfileDiff.setPresenter(this);
        this.dynamicFieldFragment = dynamicFieldFragment;
        mGeocoder = new Geocoder(screen.getContext(), Locale.getDefault());

        // The fragment renders the profile's professional dynamic fields, the same getter that
        // createUserProfileDiff later walks.
        this.dynamicFieldFragment.setDynamicFieldManager(new DynamicFieldManager(screen.getContext(),
                this.userProfile.getProfessionalDynamicFields(), true));

        this.dynamicFieldFragment.setListener(new DynamicFieldFragment.DynamicFragmentListener() {
            @Override
            public void setUriItem(Uri uri, String mime, int loadingId) {
                // The loadingId is ignored; the diff records the uri and mime so that a later save
                // can upload the file through uploadResume.
                ProviderEditProfilePresenter.this.userProfileDiff.changeResume(uri, mime);
            }

            @Override
            public void getS3AbsoluteUrl(String url) {

            }

            @Override
            public void showMessage(String msg) {
                screen.showAlertDialog(msg);
            }

            @Override
            public void removeFile(int id) {
                ProviderEditProfilePresenter.this.userProfileDiff.removeResume();
            }
        });

        editProfileDynamicFieldController = new EditProfileDynamicFieldController();
        // The snapshot must be taken before any user edit, because fieldChanged compares each
        // field against it when the diff is built.
        editProfileDynamicFieldController.saveInitialFields(this.userProfile.getProfessionalDynamicFields());

        changedViews = new HashMap<>();

        screen.setTestMode(UserAuth.isTestMode(screen.getContext()));

        screen.updateUi(this.userProfile);
    }

    /**
     * Navigate back
     */
    public void navigateBack() {
        screen.close();
    }

    public void changeTestMode() {
        // The dialog is given the currently stored test mode flag, not a toggled one.
        final boolean isChecked = UserAuth.isTestMode(screen.getContext());
        screen.showTestModeChangerDialog(isChecked);
    }

    private void checkGenderAttribute(ArrayList<DynamicField> dynamicFields) {
        for (DynamicField field : dynamicFields) {
            if (field.getName().equals("gender")) {
                screen.showGender();
            }
        }
    }

    /**
     * Logs out, toggles the test mode and restarts the app
     */
    public void signOutAndChangeTestMode(final boolean isTestMode) {
        // The parameter is the current mode and the new mode is its negation: with isTestMode
        // true, both the server and the stored flag become false. All three outcomes (success,
        // error response, network failure) flip the mode, sign out and restart the app.
        Server.getInstance().logout(UserAuth.getAuthToken(screen.getContext()), "").enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    Server.setTestMode(!isTestMode);
                    UserAuth.setTestMode(screen.getContext(), !isTestMode);
                    UserAuth.signOut(screen.getContext());
                } else {
                    // Toggle the server test mode even if the logout failed
                    Server.setTestMode(!isTestMode);
                    UserAuth.setTestMode(screen.getContext(), !isTestMode);
                    UserAuth.signOut(screen.getContext());
                }
                screen.restartApp();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Toggle the server test mode even if the logout failed
                Server.setTestMode(!isTestMode);
                UserAuth.setTestMode(screen.getContext(), !isTestMode);
                UserAuth.signOut(screen.getContext());
                screen.restartApp();
            }
        });
    }

    /**
     * Creates either a new instance of the UserProfileDiff object
     * or updates the existing one.
     * If the resume has changed, it uploads a new resume
     */
    public void saveProfileData() {
        // A pending resume change must be uploaded first, because its file key has to be in the
        // diff before the profile update is sent.
        if (userProfileDiff.hasResumeChange()) {
            uploadResume();
        } else {
            callUpdateProfile();
        }
    }

    private void callUpdateProfile() {

        // The return value is not needed, because createUserProfileDiff updates the
        // userProfileDiff field itself.
        createUserProfileDiff();

        // Save image if it has been changed.
        Uri imageUri = userProfileDiff.getNewImageUri();
        // The new image uri is stored before the request is made, so it stays stored even if the
        // update then fails.
        if (imageUri != null) {
            DataManager.setNewProfileImageUri(imageUri);
        }

        screen.showLoadingBar();
        Server.getInstance().setProfileInfo(UserAuth.getAuthToken(screen.getContext()), userProfileDiff).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                screen.hideLoadingBar();
                if (response.isSuccessful()) {
                    // A successful HTTP status with a body flag of false shows the server message
                    // only when one is present; otherwise nothing is shown.
                    if (response.body().isSuccess()) {
                        // The encoded photo string is cleared from the diff before the diff is
                        // handed back as the screen result.
                        userProfileDiff.purgeProfileBase64String();
                        screen.updateProfilePhoto(userProfile.getProfilePhoto());
                        screen.setResultAndClose("profile_diff", userProfileDiff);
                    } else {
                        if (response.body().getMessage() != null) {
                            ViewUtil.showTempErrorDialog(screen.getContext(), response.body().getMessage());
                        }
                    }
                } else {
                    if (response.errorBody() != null) {
                        try {
                            // The error body is read as JSON with a "message" key; a read or parse
                            // failure is only logged, so no dialog is shown.
                            ViewUtil.showTempErrorDialog(screen.getContext(), new JSONObject(response.errorBody().string()).getString("message"));
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                screen.hideLoadingBar();
                // Falls back to toString because some throwables carry no message.
                ViewUtil.showTempErrorDialog(screen.getContext(), t.getMessage() != null ? t.getMessage() : t.toString());
            }
        });
    }

    private void uploadResume() {
        if (userProfileDiff.hasResumeChange()) {
            // The pair holds the mime type first and the content uri second.
            Uri uri = userProfileDiff.file.second;
            String mime = userProfileDiff.file.first;

            ContentUriRequestBody contentUriRequestBody = new ContentUriRequestBody(screen.getContext().getContentResolver(), uri);
            // The form part is named "file", and the mime string goes in the filename argument of
            // createFormData.
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", mime, contentUriRequestBody);

            // The upload runs on the io scheduler and results are observed on the main thread, so
            // both callbacks can update the screen directly.
            Server.getInstance().uploadResume(UserAuth.getAuthToken(screen.getContext()), body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            // The profile update starts only after the file key is added. A failed
                            // upload shows an error and ends the save without sending the profile.
                            userProfileDiff.addFileAttribute(response.body().getFileKey());
                            callUpdateProfile();
                        } else {
                            ViewUtil.showTempErrorDialog(screen.getContext(), response.message());
                        }
                    }, e -> {
                        e.printStackTrace();
                        ViewUtil.showTempErrorDialog(screen.getContext(), e.getMessage() != null ? e.getMessage() : e.toString());
                    });
        }
    }


    private UserProfileDiff createUserProfileDiff() {

        // Use a set to remove duplicates
        List<DynamicField> dynamicFields = userProfile.getProfessionalDynamicFields();
        // Duplicates are removed using DynamicField equals and hashCode. The list is cleared and
        // refilled in place, so [a, b, a] becomes two entries, ordered by HashSet iteration.
        Set<DynamicField> nonDuplicateFields = new HashSet<>();
        nonDuplicateFields.addAll(dynamicFields);
        dynamicFields.clear();
        dynamicFields.addAll(nonDuplicateFields);

        // Add every changed and filled field, except file uploads, to the diff
        for (DynamicField field : userProfile.getProfessionalDynamicFields()) {
            // File upload fields are skipped here because the resume reaches the diff through
            // uploadResume and addFileAttribute.
            if (!(field instanceof FileUploadDynamicField)) {
                if (editProfileDynamicFieldController.fieldChanged(field)) {
                    // A field that changed but is now empty is not added, so clearing a field
                    // never puts a value in the diff.
                    if (field.isFilled()) {
                        userProfileDiff.addAttribute(field.getResolvedValue(), field.getName());
                    }
                }
            }
        }

        // For every changed view, what fields in the userProfile were changed?
        for (Integer i : changedViews.keySet()) {
            // The screen may return a different diff object, so the field is reassigned on each
            // pass, and the next view id builds on the previous result.
            userProfileDiff = screen.createResolvedItemFromViewId(userProfileDiff, userProfile, i);
        }

        return userProfileDiff;
    }

    /**
     * Starts the image fragment
     */
    public void changePhoto() {
        screen.startImageHandling();
    }

    /**
     * Sets the profile of the image attribute of the user profile diff
     *
     * @param uri
     */
    public void setProfileImageAttribute(Uri uri) {
        userProfileDiff.addProfileImageAttribute(uri);
    }

    /**
     * puts a boolean in the hashmap signaling that the view has been changed
     *
     * @param i
     */
    public void setChangedView(int i) {
        // Calling this again with the same id leaves a single entry, so each view is resolved once
        // per save.
        changedViews.put(i, true);
    }

    public UserProfileDiff getUserProfileDiff() {
        return userProfileDiff;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Sets the input from a spinner to the appropriate attribute
     * @param input
     * @param id
     */
    public void addProfileListAttribute(String input, int id){
        userProfileDiff.addProfileSingleListAttribute(input, id);
    }

    public boolean genderSelected(int id) { return screen.isGenderSelected(id); }

    public boolean emailSelected(int id) { return screen.isEmailSelected(id); }

    public boolean accountSelected(int id) { return screen.isAccountSelected(id); }

    public boolean textSelected(int id) { return screen.isTextSelected(id); }

    public boolean bothSelected(int id) { return screen.isBothSelected(id); }

    public void onPlaceSelected(Place place) {
        try {
            // Assumes the place was fetched with its coordinates; getLatLng is dereferenced
            // without a check.
            Address address = getCityDetailsByCoordinates(place.getLatLng().latitude, place.getLatLng().longitude);
            // The address is null when the geocoder finds nothing, and it is still passed to the
            // diff and the screen.
            userProfileDiff.setSelectedAddress(address);
            screen.setSelectedAddress(place, address);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onPlaceSelectedError(Status status) {
        ViewUtil.showTempErrorDialog(screen.getContext(), status.getStatusMessage());
    }

    private Address getCityDetailsByCoordinates(double lat, double lon) throws IOException {
        // Asks for up to 50 results. The first result is the base, and it takes the locality of
        // the first result that has one. For example, if result 0 has no locality and result 2
        // does, result 0 is returned with result 2's locality.
        List<Address> addressList = mGeocoder.getFromLocation(lat, lon, 50);
        Address address;
        if (addressList != null && !addressList.isEmpty()) {
            address = addressList.get(0);
            for (Address candidateAddress : addressList) {
                if (candidateAddress.getLocality() != null) {
                    address.setLocality(candidateAddress.getLocality());
                    break;
                }
            }
            return address;
        }
        return null;
    }

    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the fragment can receive the results of the file pickers it started, which
        // reach the listener set in the constructor.
        dynamicFieldFragment.onActivityResult(requestCode, resultCode, data);
    }
}
