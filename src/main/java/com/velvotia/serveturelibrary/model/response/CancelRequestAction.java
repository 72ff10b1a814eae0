package com.velvotia.serveturelibrary.model.response;

/**
 * A cancel window of the config: what happens ("REQUEUE", "CANCEL", "NONE") when a request is
 * cancelled between timeStart and timeEnd.
 */
public class CancelRequestAction {

    private String action;
    private int timeStart;
    private int timeEnd;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(int timeStart) {
        this.timeStart = timeStart;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(int timeEnd) {
        this.timeEnd = timeEnd;
    }
}
