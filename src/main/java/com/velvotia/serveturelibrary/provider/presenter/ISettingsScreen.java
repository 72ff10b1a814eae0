package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.ProfileInfoManager;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;

import java.util.List;

/**
 * The interface for handling views
 */
public interface ISettingsScreen extends ApplicationScreen {

    /**
     * Returns whether the radio button for "Profile photo only" is checked
     * @return
     */
    boolean contactNoneIsChecked();

    /**
     * Sets the buttons to any of the appropriate settings booleans
     */
    void setEditProfileController(List<ProfileInfo> infoList);

    /**
     * Returns whether the radio button for "Text Only" is checked
     * @return
     */
    boolean contactTextIsChecked();

    /**
     * Returns whether the radio button for "Email Only" is checked
     * @return
     */
    boolean contactEmailIsChecked();

    /**
     * The presenter asks the view for this state rather than tracking it itself.
     */
    boolean editContainerVisible();

    /**
     * The presenter reads the phone number and email address from the screen, not from the stored
     * profile.
     */
    String getPhoneNumber();

    String getEmailAddress();

    /**
     * Closes the kids and then self
     */
    void cloeAndDestroy();

    /**
     * The profile passed here is what the edit screen starts from.
     */
    void startProviderEditProfileActivity(UserProfile userProfile);

    /**
     * Updates UI
     */
    void updateUI(ProfileInfoManager profileInfoManager);
}
