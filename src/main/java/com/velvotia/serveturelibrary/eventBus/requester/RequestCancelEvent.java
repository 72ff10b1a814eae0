/*
 * Wraps the cancelled Request for EventBus.putCancelRequestEvent; the reference is set once and
 * returned unchanged.
 */
package com.velvotia.serveturelibrary.eventBus.requester;

import com.velvotia.serveturelibrary.model.Request;

/**
 * The requester cancelled this request.
 */
public class RequestCancelEvent {
    private final Request request;

    public RequestCancelEvent(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
