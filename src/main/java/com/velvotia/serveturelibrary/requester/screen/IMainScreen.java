package com.velvotia.serveturelibrary.requester.screen;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.LocationsResponse;

import java.util.List;

/**
 * Screen contract of the requester home: tabs, more menu, filter and the hand-offs after a new
 * request is created.
 */
public interface IMainScreen extends ApplicationScreen {
    List<Request> getMyRequests();
    void showNotificationDisabledStatus();
    void hideNotificationDisabledStatus();
    void startCommunicationsActivity();
    void showFingerprintAuthInMenu();
    void postRequestCreatedEvent(Request request);
    void startRequesterJobDetails(Request request);
    void moveToSessions(boolean resetFilter);
    void moveToJobsReport();
    void showSessionFilterActivity();
    void useLocations(LocationsResponse locationsResponse);
}
