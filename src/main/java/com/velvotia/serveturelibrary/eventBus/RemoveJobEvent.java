package com.velvotia.serveturelibrary.eventBus;

/**
 * The requests with these ids were taken away from the worker.
 */
public class RemoveJobEvent {
    private final int[] requestIds;
    private boolean unbundled;

    public RemoveJobEvent(int[] requestIds) {
        this.requestIds = requestIds;
    }

    public int[] getRequestId() {
        return requestIds;
    }

    public boolean isUnbundled() {
        return unbundled;
    }

    public void setUnbundled(boolean unbundled) {
        this.unbundled = unbundled;
    }
}
