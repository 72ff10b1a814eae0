/*
 * Shows a provider's profile on top of ProfileActivity, adding an edit menu item and hiding the
 * contact button. Choosing edit calls ProviderProfilePresenter, which calls back
 * startProviderEditProfile to open the edit screen; a RESULT_OK from that screen triggers a fresh
 * profile fetch.
 */
package com.velvotia.kellynow.provider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.velvotia.kellynow.SipApplication;
import com.velvotia.kellynow.activity.ProfileActivity;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.provider.model.EditProfileController;
import com.velvotia.serveturelibrary.provider.presenter.IProviderProfileScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderProfilePresenter;

import io.intercom.android.R;

public class ProviderProfileActivity extends ProfileActivity implements IProviderProfileScreen {

    /**
     * Request code that ties the edit screen's result back to onActivityResult.
     */
    public static final int EDIT_PROFILE_REQUEST = 291;

    private ProviderProfilePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ProviderProfilePresenter(this);

        contactButton.setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(com.velvotia.kellynow.R.menu.provider_profile_menu);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == com.velvotia.kellynow.R.id.provider_profile_menu_edit) presenter.editProfileClick();
            // Returns false after forwarding the click, so the item is reported as not consumed
            // here.
            return false;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == EDIT_PROFILE_REQUEST) && (resultCode == RESULT_OK)) {
            super.getProfileInfo();
        }
    }

    @Override
    public void updateProfileInfo(UserProfile userProfile) {
        super.updateProfileInfo(userProfile);
        setAwaitingVerificationView(userProfile.getStatus());
        setMissingInfoView(false);
    }

    @Override
    public void startProviderEditProfile() {
        if (originalProfileResponse != null) {
            Intent intent = new Intent(this, ProviderEditProfileActivity.class);
            // The EditProfileController must be stored on the application before launch, because
            // the edit screen reads it in onCreate and closes with a warning when it is missing;
            // nothing starts until originalProfileResponse has loaded.
            intent.putExtra("user_profile", userProfile);
            ((SipApplication) getApplication()).setEditProfileController(new EditProfileController(originalProfileResponse.getProfileInfo()));
            startActivityForResult(intent, EDIT_PROFILE_REQUEST);
        }
    }
}
