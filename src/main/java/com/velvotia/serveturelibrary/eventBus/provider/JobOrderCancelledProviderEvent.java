/*
 * Carries those sessions as a list of Request objects through
 * EventBus.putJobOrderCancelledProviderEvent; the list is set once and returned by getRequests.
 */
package com.velvotia.serveturelibrary.eventBus.provider;

import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * The worker's sessions of a cancelled job order.
 */
public class JobOrderCancelledProviderEvent {
    private final List<Request> requests;

    public JobOrderCancelledProviderEvent(List<Request> requests) {
        this.requests = requests;
    }

    public List<Request> getRequests() {
        return requests;
    }
}
