package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.Presenter;

/**
 * Presenter of the worker's own profile screen: the loading is the profile screen's own; this
 * one opens the editor.
 */
public class ProviderProfilePresenter extends Presenter<IProviderProfileScreen, Void> {

    public ProviderProfilePresenter(IProviderProfileScreen screen) {
        super(screen, null);
    }

    public void editProfileClick() {
        screen.startProviderEditProfile();
    }
}
