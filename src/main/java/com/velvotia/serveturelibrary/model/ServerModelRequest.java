package com.velvotia.serveturelibrary.model;

/**
 * Answer of getRequestDetails: the request as the backend holds it.
 */
public class ServerModelRequest {
    private Request request;

    public Request createRequest() {
        return request;
    }
}
