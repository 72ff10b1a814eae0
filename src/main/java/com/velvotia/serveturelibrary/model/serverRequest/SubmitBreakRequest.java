package com.velvotia.serveturelibrary.model.serverRequest;

/**
 * One break stamp sent with a finished shift: break_action 1 starts a break, 2 ends it;
 * break_datetime is UTC, "MMddyyyy HHmm".
 */
public class SubmitBreakRequest {

    public int request_id;
    public double latitude;
    public double longitude;
    public String break_datetime;
    public int break_action;

    public SubmitBreakRequest(int requestId, double latitude, double longitude, String breakDatetime, int breakAction) {
        this.request_id = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.break_datetime = breakDatetime;
        this.break_action = breakAction;
    }
}
