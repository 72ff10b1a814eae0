/*
 * Declares what RegisterPaymentPresenter asks of its screen: validating the entered data, showing
 * or hiding the error view, recolouring the account type choice, and ending registration with a
 * dialog that receives the outcome and the credentials.
 */
package com.velvotia.serveturelibrary.common.registration;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * The payment step of registration, driven by {@link RegisterPaymentPresenter}.
 */
public interface IRegisterPaymentScreen extends ApplicationScreen {
    boolean validateData();

    void showRegistrationProcessEndingDialog(boolean success, String username, String password);

    void setErrorViewVisible(boolean visible);

    void changeAccountTypeColor();

    List<Request> getMyRequests();
}
