package com.velvotia.serveturelibrary.common.registration;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;

/**
 * The marketplace choice before registration, driven by {@link SelectMarketPlacePresenter}.
 */
public interface ISelectMarketPlaceScreen extends ApplicationScreen {
    void startRegisterActivity();
}
