package com.velvotia.serveturelibrary.eventBus.provider;

/**
 * A job order changed; its calendar entries must be updated.
 */
public class UpdateRequestToCalendarEvent {
    private final int jobOrderId;
    private final int providerId;

    public UpdateRequestToCalendarEvent(int jobOrderId, int providerId) {
        this.jobOrderId = jobOrderId;
        this.providerId = providerId;
    }

    public int getJobOrderId() {
        return jobOrderId;
    }

    public int getProviderId() {
        return providerId;
    }
}
