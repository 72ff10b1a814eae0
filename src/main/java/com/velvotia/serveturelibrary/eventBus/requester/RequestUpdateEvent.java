/*
 * Carries the fresh Request through EventBus.putRequestUpdateEvent; it is set once in the
 * constructor and returned as is by getRequest.
 */
package com.velvotia.serveturelibrary.eventBus.requester;

import com.velvotia.serveturelibrary.model.Request;

/**
 * Fresh details of one request arrived.
 */
public class RequestUpdateEvent {
    private final Request request;

    public RequestUpdateEvent(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
