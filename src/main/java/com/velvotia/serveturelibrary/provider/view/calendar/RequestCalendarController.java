package com.velvotia.serveturelibrary.provider.view.calendar;

import android.content.Context;

import com.velvotia.serveturelibrary.model.Request;

/**
 * Takes shifts out of the device calendar when the backend cancels or removes them. The shifts
 * are those kept by Request (getRequestById / getStoredRequests); each removes its own entries.
 */
public class RequestCalendarController {

    private static RequestCalendarController instance;

    public static synchronized RequestCalendarController getInstance() {
        if (instance == null) {
            instance = new RequestCalendarController();
        }
        return instance;
    }

    /**
     * Every kept shift of the job order.
     */
    public void removeJobFromCalendar(int jobOrderId, Context context) {
        for (Request request : Request.getStoredRequests()) {
            if (request.getJobOrderId() == jobOrderId) {
                request.removeFromCalendar(context);
            }
        }
    }

    /**
     * The job order's shifts assigned to this provider: the entries at their old times.
     */
    public void removeJobFromCalendar(int jobOrderId, int providerId, Context context) {
        for (Request request : Request.getStoredRequests()) {
            if (request.getJobOrderId() == jobOrderId && request.getProviderId() == providerId) {
                request.removeFromCalendar(context);
            }
        }
    }

    public void removeRequestsFromCalendar(int[] requestIds, Context context) {
        for (int requestId : requestIds) {
            Request request = Request.getRequestById(requestId);
            if (request != null) {
                request.removeFromCalendar(context);
            }
        }
    }
}
