/*
 * Declares what LoginPresenter asks of its screen: opening the requester or provider main screen,
 * starting registration, filling and enabling the credential inputs, the remember-me box, the
 * fingerprint button and the forgot-password dialog. The loading bar, alert dialog and context
 * that the presenter also uses come from ApplicationScreen.
 */
package com.velvotia.serveturelibrary.common.login;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.response.UserResponse;

import java.util.List;

/**
 * The log-in screen driven by {@link LoginPresenter}.
 */
public interface ILoginScreen extends ApplicationScreen {
    void startRequestingPermissionsIfNeeded();

    void restartApp();

    void forgotUsernameSuccess();

    void startRequesterMainActivity(String userName, List<StratusLocation> locations);

    void startProviderMainActivity(int status, boolean isStaffWorker, UserResponse userResponse);

    void startRegistration();

    void setInputsEnabled(boolean enabled);

    void showToast(String msg);

    String getToken();

    void createForgotPasswordDialog();

    void setUsername(String username);

    void setPassword(String password);

    void setRememberMeCheckBox(boolean isChecked);

    /**
     * Called instead of setPassword when fingerprint log-in is available, so the password field
     * stays empty.
     */
    void showFingerPrintButton();
}
