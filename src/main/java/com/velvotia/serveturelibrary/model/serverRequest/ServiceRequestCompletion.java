package com.velvotia.serveturelibrary.model.serverRequest;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Body that ends a request from the requester's side: action "cancel" (with an optional
 * comment) or "complete" (with the review's resolved fields).
 */
public class ServiceRequestCompletion {

    private int requestId;
    private String action;
    private String cancelComment;
    private List<JsonObject> resolvedDynamicFields;

    public ServiceRequestCompletion() {
    }

    public void setCancelled() {
        action = "cancel";
    }

    public void setComplete() {
        action = "complete";
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setCancelComment(String cancelComment) {
        this.cancelComment = cancelComment;
    }

    public void setResolvedDynamicFields(List<JsonObject> resolvedDynamicFields) {
        this.resolvedDynamicFields = resolvedDynamicFields;
    }
}
