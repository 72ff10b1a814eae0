/*
 * Carries one refresh request through EventBus.putRefreshRequestEvent. The request id is fixed at
 * construction, while the job order id, an action string and a tab-change flag are optional and
 * set afterwards. If never set, jobOrderId and action stay null and shouldChangeTab stays false.
 */
package com.velvotia.serveturelibrary.eventBus;

/**
 * Asks for one request (or, with request id 0, a whole job order) to be fetched again.
 */
public class RefreshRequestEvent {
    private final int requestId;
    private Integer jobOrderId;
    private String action;
    private boolean shouldChangeTab;

    public RefreshRequestEvent(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public Integer getJobOrderId() {
        return jobOrderId;
    }

    public void setJobOrderId(Integer jobOrderId) {
        this.jobOrderId = jobOrderId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean shouldChangeTab() {
        return shouldChangeTab;
    }

    public void setShouldChangeTab(boolean shouldChangeTab) {
        this.shouldChangeTab = shouldChangeTab;
    }
}
