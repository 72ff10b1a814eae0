package com.velvotia.serveturelibrary.provider.presenter;

import android.location.Address;

import com.google.android.libraries.places.api.model.Place;
import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;

/**
 * The screen where workers edit their own profile (ProviderEditProfilePresenter's view).
 */
public interface IProviderEditProfileScreen extends ApplicationScreen {

    void updateUi(UserProfile userProfile);

    void updateProfilePhoto(String url);

    void startImageHandling();

    void showGender();

    void setSelectedAddress(Place place, Address address);

    void restartApp();

    boolean isGenderSelected(int checkedId);

    boolean isTextSelected(int checkedId);

    boolean isEmailSelected(int checkedId);

    boolean isBothSelected(int checkedId);

    boolean isAccountSelected(int checkedId);

    void setTestMode(boolean test);

    /** Hands the saved diff back to the caller under key and closes. */
    void setResultAndClose(String key, UserProfileDiff userProfileDiff);

    /** Records in the diff what the view viewId changed against the profile; returns the diff to use. */
    UserProfileDiff createResolvedItemFromViewId(UserProfileDiff userProfileDiff, UserProfile userProfile, Integer viewId);

    void showTestModeChangerDialog(boolean test);
}
