package com.velvotia.serveturelibrary.jobsearch.model;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Request;

/**
 * A TempWorks job the worker applied to, shown in the available list beside requests. It is not
 * a request itself: it holds no requests and stands for its order.
 */
public class ExternalAppliedJob implements AvailableListItem {
    public String startDate;
    public String jobTitle;
    public long orderId;
    public String location;
    public Long candidateId;

    @Override
    public void appendRequest(Request request) {
    }

    @Override
    public long getTimeTilExpires() {
        return 0;
    }

    @Override
    public boolean isJob() {
        return true;
    }

    @Override
    public int getJobInstanceId() {
        return 0;
    }

    @Override
    public int getWhenType() {
        return 0;
    }

    @Override
    public int getJobId() {
        return (int) orderId;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(0, 0);
    }

    @Override
    public Request getRequest() {
        Request request = new Request();
        request.setJobOrderId((int) orderId);
        return request;
    }
}
