/*
 * Passes the reloaded list of AvailableListItem entries through
 * EventBus.putAvailableRequestsUpdatedEvent; the reference is fixed, so subscribers read the very
 * list the sender built.
 */
package com.velvotia.serveturelibrary.eventBus.provider;

import com.velvotia.serveturelibrary.model.AvailableListItem;

import java.util.List;

/**
 * The work offered to the worker was loaded again.
 */
public class AvailableRequestsUpdatedEvent {
    private final List<AvailableListItem> requests;

    public AvailableRequestsUpdatedEvent(List<AvailableListItem> requests) {
        this.requests = requests;
    }

    public List<AvailableListItem> getRequests() {
        return requests;
    }
}
