package com.velvotia.serveturelibrary.eventBus.provider;

/**
 * The request on screen can no longer be worked on; message says why.
 */
public class RequestUnavailableEvent {
    private final String message;

    public RequestUnavailableEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
