/*
 * The view contract ProviderMainPresenter drives for the provider home shell. It lets the
 * presenter launch intents, toggle between list and calendar views, reflect notification and
 * availability state, show web, welcome and pay content, and hand off email, call and browser
 * intents, without touching Android views itself. It also reads a few values back from the view:
 * the dynamic link, whether the screen started from a notification, and the loaded requests.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.content.Intent;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.prism.PrismResponse;
import com.velvotia.serveturelibrary.provider.model.MoreMenuItem;

import java.util.List;

/**
 * Screen of the provider home shell, driven by ProviderMainPresenter.
 */
public interface IProviderMainScreen extends ApplicationScreen {

    /**
     * Same shape as the Activity method, so the presenter can launch an intent and receive the
     * result under requestCode.
     */
    void startActivityForResult(Intent intent, int requestCode);

    void showMessage(String message);

    void showFingerprintAuthInMenu();

    /**
     * Together with postToggleEventOnBus, carries the list/calendar switch: one updates the icon,
     * the other tells listening screens which mode is now active.
     */
    void changeCalendarIcon(boolean modeIsList);

    void postToggleEventOnBus(boolean isList);

    void showSortFilterScreen();

    void showNotificationDisabledStatus();

    /**
     * Notification status has three separate calls (show, hide, set visible) plus
     * setNotificationStatus, which takes an int status code.
     */
    void hideNotificationDisabledStatus();

    void setNotificationDisabledStatusVisible();

    void setNotificationStatus(int status);

    void changeAcceptingSwitch(boolean isAccepting);

    void updateSortAndFilterOptions();

    void moreMenuDismiss();

    void setUserProfile(UserProfile userProfile, int attempt);

    void setESWorkflowButtonVisibility(Boolean visible, String title);

    void showESWorkFlows(String authToken, String workFlowUrl, boolean shouldMarkAsReadOnComplete);

    void setAvailabilityResult(boolean available);

    void onJobApplySuccessfull();

    void showApplyVideo();

    void hideApplyVideo();

    /**
     * The page to show is one of the presenter's own LANDING_PAGE values.
     */
    void showPage(ProviderMainPresenter.LANDING_PAGE landingPage);

    void restartApp();

    void ramFullRestartApp();

    void showIntercomButton();

    void loadHtmlToWebview(String html);

    String getDynamicLink();

    void showWebView(String htmlContent, boolean shouldShowBullhornTAEheader);

    void startEmailIntent(String email);

    void startCallIntent(String number);

    void openExternalBrowser(String link);

    void showWelcomeScreen(String title, String message, List<DynamicField> dynamicFields);

    void hideWelcomeScreen();

    void startPayAndHours(PrismResponse prismResponse);

    void hideProfileIcon();

    boolean startedFromNotification();

    void setHiringTrackerVisibility(int position);

    void initEmployeePortal(MoreMenuItem item);

    List<Request> getMyRequests();
}
