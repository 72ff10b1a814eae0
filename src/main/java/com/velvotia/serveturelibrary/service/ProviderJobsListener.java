package com.velvotia.serveturelibrary.service;

import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * Receiver of the provider jobs data: sessions, one request, or the offered requests.
 * getConcerningRequestId is the one request the listener shows, -1 for none.
 */
public interface ProviderJobsListener {

    int getConcerningRequestId();

    void onSessionsRequestsUpdated(List<Request> requests);

    void onSingleRequestUpdated(Request request);

    void onAvailableRequestsUpdated(List<AvailableListItem> requests, boolean isFromVisibilityAction);
}
