/*
 * The two view calls for the worker's profile: fill it from a UserProfile, and open the editor
 * that ProviderProfilePresenter.editProfileClick asks for.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.UserProfile;

/**
 * The worker's own profile screen.
 */
public interface IProviderProfileScreen extends ApplicationScreen {

    void updateProfileInfo(UserProfile userProfile);

    void startProviderEditProfile();
}
