/*
 * Carries the ServiceRequestCompletion of a review through EventBus.putSubmitReviewEvent; it is
 * set once in the constructor and returned unchanged by getCompletion.
 */
package com.velvotia.serveturelibrary.eventBus;

import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;

/**
 * The requester reviewed a finished request.
 */
public class SubmitReviewEvent {
    private final ServiceRequestCompletion completion;

    public SubmitReviewEvent(ServiceRequestCompletion completion) {
        this.completion = completion;
    }

    public ServiceRequestCompletion getCompletion() {
        return completion;
    }
}
