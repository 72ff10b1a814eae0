package com.velvotia.serveturelibrary.model;

/**
 * Result of switching to another linked marketplace.
 */
public interface ToggleMarketPlaceCallback {

    void finished();

    void error(String message);
}
