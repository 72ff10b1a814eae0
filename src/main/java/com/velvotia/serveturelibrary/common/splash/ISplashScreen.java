/*
 * Declares what the launch presenter needs from its screen: the launching intent, the device's
 * push token, and three ways on. These are the requester main screen, the provider main screen, or
 * user validation with the user id, deep link, fromNotification value and user response it passes
 * along.
 */
package com.velvotia.serveturelibrary.common.splash;

import android.content.Intent;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.response.UserResponse;

import java.util.List;

/**
 * The launch screen, as SplashPresenter drives it.
 */
public interface ISplashScreen extends ApplicationScreen {
    Intent getIntent();

    /** The device's push token. */
    String getToken();

    void startRequesterMainActivity(String name, List<StratusLocation> locations);

    void startProviderMainActivity(int status, boolean isStaffWorker);

    void startUserValidationActivity(int userId, String deepLink, int fromNotification, UserResponse userResponse);
}
