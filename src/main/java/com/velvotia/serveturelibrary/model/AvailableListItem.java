package com.velvotia.serveturelibrary.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * An entry of the worker's available list: a single request, a job grouping requests, or an
 * external job.
 */
public interface AvailableListItem {

    boolean isJob();

    int getJobId();

    int getJobInstanceId();

    int getWhenType();

    long getTimeTilExpires();

    Request getRequest();

    void appendRequest(Request request);

    LatLng getPosition();
}
