/*
 * Wraps the created Request for EventBus.putRequestCreatedEvent; the reference is fixed at
 * construction and handed out as is.
 */
package com.velvotia.serveturelibrary.eventBus;

import com.velvotia.serveturelibrary.model.Request;

/**
 * The requester created a request.
 */
public class RequestCreatedEvent {
    private final Request request;

    public RequestCreatedEvent(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
