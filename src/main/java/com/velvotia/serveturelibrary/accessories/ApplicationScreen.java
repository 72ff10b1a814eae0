package com.velvotia.serveturelibrary.accessories;

import android.app.Application;
import android.content.Context;

import com.velvotia.serveturelibrary.model.Request;

/**
 * What every screen offers its presenter.
 */
public interface ApplicationScreen {
    Context getContext();

    Application getApplication();

    void startLoginActivity();

    void close();

    void showAlertDialog(String message);

    void showAlertDialog(String title, String message, String okText, String cancelText, Runnable okAction, Runnable cancelAction);

    void showLoadingBar();

    void showLoadingBar(String message);

    void hideLoadingBar();

    void startJobDetailsActivity(Request request);

    /**
     * Opens url (or, with isHtml, the HTML text in url) in the in-app web page.
     */
    void showFlyoverWebView(String url, String title, boolean isHtml, boolean isOnboarding);
}
