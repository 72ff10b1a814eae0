package com.velvotia.serveturelibrary.model;

/**
 * Status of a request: type 1 active, 2 hired, 3 awaiting response, 4 open, 5 complete,
 * 6 denied, 7 cancelled, 8/9 interest; name is the server's label for it.
 */
public class Status {

    public int type;
    public String name;

    public Status(int type) {
        this.type = type;
    }
}
