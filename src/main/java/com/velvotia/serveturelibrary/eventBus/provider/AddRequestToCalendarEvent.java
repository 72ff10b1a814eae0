package com.velvotia.serveturelibrary.eventBus.provider;

import com.velvotia.serveturelibrary.model.Request;

/**
 * The worker asked for this request to be put in the device calendar.
 */
public class AddRequestToCalendarEvent {
    private final Request request;

    public AddRequestToCalendarEvent(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
