/*
 * Carries a request id and a job order id, both fixed at construction, to subscribers of
 * EventBus.getJobOrderCancelledEvent.
 */
package com.velvotia.serveturelibrary.eventBus.requester;

/**
 * The requester cancelled a job order.
 */
public class JobOrderCancelledEvent {
    private final int requestId;
    private final int jobOrderId;

    public JobOrderCancelledEvent(int requestId, int jobOrderId) {
        this.requestId = requestId;
        this.jobOrderId = jobOrderId;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getJobOrderId() {
        return jobOrderId;
    }
}
