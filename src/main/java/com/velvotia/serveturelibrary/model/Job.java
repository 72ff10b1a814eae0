/*
 * Groups the requests of one job into a single available-list entry. Every AvailableListItem
 * getter delegates to the first request in the list, so the entry's job id, instance, when type,
 * expiry and map position are those of the request passed to the constructor. Later requests only
 * add to the list, to the count and to the date range.
 */
package com.velvotia.serveturelibrary.model;

import com.google.android.gms.maps.model.LatLng;

import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests of one job order and instance, listed as one entry. The first request stands for
 * the job.
 */
public class Job implements AvailableListItem {

    /**
     * Starts holding the constructor's request, which is the element getRequest returns;
     * getAllRequest hands out this same live list.
     */
    private final List<Request> requests = new ArrayList<>();

    public Job(Request request) {
        requests.add(request);
    }

    @Override
    public void appendRequest(Request request) {
        requests.add(request);
    }

    public List<Request> getAllRequest() {
        return requests;
    }

    @Override
    public Request getRequest() {
        return requests.get(0);
    }

    public int getRequestNumber() {
        return requests.size();
    }

    /**
     * First to last request date, e.g. "Dec 17 - Dec 21"; one date when all fall on the same day.
     */
    public String getStartEndDateString() {
        // Both ends start at the first request. Requests without a date are skipped, and a
        // dateless starting request is replaced by the first dated one. For example, dates Dec 21,
        // Dec 17 and Dec 19 give first Dec 17 and last Dec 21.
        Request first = requests.get(0), last = requests.get(0);
        for (Request request : requests) {
            if (request.getRequestDateTime() == null) continue;
            if (first.getRequestDateTime() == null || request.getRequestDateTime().isBefore(first.getRequestDateTime())) first = request;
            if (last.getRequestDateTime() == null || request.getRequestDateTime().isAfter(last.getRequestDateTime())) last = request;
        }
        // A null date here means no request has a date, so the result is "".
        if (first.getLocalRequestDateTime() == null) return "";
        String start = DateTimeFormat.forPattern("MMM d").print(first.getLocalRequestDateTime());
        String end = DateTimeFormat.forPattern("MMM d").print(last.getLocalRequestDateTime());
        // The formatted texts are compared, so two requests on Dec 17 at different hours give just
        // "Dec 17".
        return start.equals(end) ? start : start + " - " + end;
    }

    @Override
    public boolean isJob() {
        // Always true, marking this entry as a job rather than a single request.
        return true;
    }

    @Override
    public int getJobId() {
        return getRequest().getJobId();
    }

    @Override
    public int getJobInstanceId() {
        return getRequest().getJobInstanceId();
    }

    @Override
    public int getWhenType() {
        return getRequest().getWhenType();
    }

    @Override
    public long getTimeTilExpires() {
        return getRequest().getTimeTilExpires();
    }

    @Override
    public LatLng getPosition() {
        return getRequest().getPosition();
    }
}
