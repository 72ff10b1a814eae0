package com.velvotia.serveturelibrary.util;

import com.velvotia.serveturelibrary.model.Request;

import java.util.Comparator;

/**
 * Orders requests by status type, so requests of one status stay together under one header, and
 * within a status by date and time, earliest first.
 */
public class RequestComparator implements Comparator<Request> {

    @Override
    public int compare(Request a, Request b) {
        if (a.getStatusType() != b.getStatusType()) {
            return Integer.compare(a.getStatusType(), b.getStatusType());
        }
        return a.getRequestDateTime().compareTo(b.getRequestDateTime());
    }
}
