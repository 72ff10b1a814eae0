package com.velvotia.serveturelibrary.model.response;

/**
 * Common part of every backend answer: a success flag and an optional message.
 * Read both through the getters and as the public fields (Kotlin `it.success`).
 */
public class BaseResponse {

    public boolean success;
    public String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
