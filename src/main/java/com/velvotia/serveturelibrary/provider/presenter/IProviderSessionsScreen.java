package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * The worker's own sessions (list and calendar); opens a session's details.
 */
public interface IProviderSessionsScreen extends ApplicationScreen {

    void startProviderJobDetails(int requestId);

    void startProviderJobDetails(Request request);

    List<Request> getMyRequests();
}
