package com.velvotia.serveturelibrary.server.callback;

/**
 * Result of a backend call made for a screen (accept, decline, check in, end job...).
 */
public interface VelvotiaApiCallback {

    void onSuccess();

    void onError(String message);
}
