/*
 * Delivers the reloaded session list through EventBus.putSessionUpdatedEvent; getRequests returns
 * the same list reference the constructor received.
 */
package com.velvotia.serveturelibrary.eventBus.provider;

import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * The worker's sessions were loaded again.
 */
public class SessionsUpdatedEvent {
    private final List<Request> requests;

    public SessionsUpdatedEvent(List<Request> requests) {
        this.requests = requests;
    }

    public List<Request> getRequests() {
        return requests;
    }
}
