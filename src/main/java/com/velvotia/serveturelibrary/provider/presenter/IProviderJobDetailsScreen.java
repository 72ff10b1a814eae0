package com.velvotia.serveturelibrary.provider.presenter;

import android.content.Intent;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * Interface that defines the user contract for the view.
 */
public interface IProviderJobDetailsScreen extends ApplicationScreen {

    /**
     * Update the UI to show the appropriate data of a requests
     * @param performingRequest
     */
    void updateUI(Request performingRequest);

    /**
     * Handles the request canceled and hide the current fragment
     * @param request
     */
    void onRequestCancelled(Request request);

    /**
     * Takes only the job id, while onRequestCancelled takes the whole Request.
     */
    void onJobOrderCancelled(int jobId);


    /**
     * Update the status of the button to show whether the provider is checked in
     */
    void checkIn(boolean checkedIn);

    /**
     * Starts the review activity
     */
    void startReviewActivity();

    /***
     * Sets the click ability on the "contact provider" buttons
     *
     * @param isEnabled true if enabled, false to disable
     */
    void setContactButton(boolean isEnabled);

    /**
     * Check-out is toggled through a pair of calls rather than one boolean setter.
     */
    void disableCheckOutButton();

    void enableCheckOutButton();

    /**
     * Takes an int visibility value rather than a boolean.
     */
    void setBreakButtonVisibility(int visibility);

    void setBreakButtonText(String breakString);

    void showRequestCanceledAlertDialog();

    void removeRequestFromService(int requestId);

    /**
     * Gets all requests that this provider is assigned to from this service (and is not cancelled)
     * @return
     */
    List<Request> getAllRequestFromService();

    /**
     * The distance passed is in meters.
     */
    void startRangeAlertActivity(double minimumDistanceMeters);

    void requestCallPermission();

    /**
     * Lets the presenter launch intents through the screen without holding a Context.
     */
    void startActivity(Intent intent);

    /**
     * Records which request this screen is working on.
     */
    void setCurrentRequestIdToApplication(int requestId);

    void showTimeWorked();

    void hideTimeWorked();

    void navigateToAppSettings();

    void closeNavigateToApplied();

    /**
     * Shows progress without hiding what is already displayed.
     */
    void showLoadingBarKeepContent();
}
