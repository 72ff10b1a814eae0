/*
 * View calls for the smart-link identity check: fill it from a profile and marketplace name, move
 * on to the provider screen, show a disabled state, or show a message.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.UserProfile;

/**
 * The smart-link identity check driven by {@link UserValidationPresenter}.
 */
public interface UserValidationScreen extends ApplicationScreen {
    void loadData(UserProfile userProfile, String marketplaceName);

    void showProviderActivity();

    void disabled();

    void showMessage(String message);
}
