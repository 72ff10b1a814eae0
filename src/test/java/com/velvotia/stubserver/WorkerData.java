package com.velvotia.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Test access to the stand-in backend's requests, users and paychecks (the tests put their
 * shifts there and read back what the app changed).
 */
public final class WorkerData {

    private WorkerData() {
    }

    /** Puts the request in place of one with the same id. */
    public static JsonObject addRequest(String json) {
        JsonObject request = JsonParser.parseString(json).getAsJsonObject();
        LocalBackend.current().state.requests.remove(request(request.get("request_id").getAsInt()));
        LocalBackend.current().state.requests.add(request);
        return request;
    }

    public static List<JsonObject> requests() {
        return LocalBackend.current().state.requests;
    }

    public static JsonObject request(int requestId) {
        return LocalBackend.current().state.request(requestId);
    }

    public static JsonObject user(int userId) {
        return LocalBackend.current().state.user(userId);
    }

    /** Adds a paycheck: {employee_id, check_date} and its "tw", "sm" and "bold" forms. */
    public static void addPaycheck(String json) {
        LocalBackend.current().state.paychecks.add(JsonParser.parseString(json).getAsJsonObject());
    }
}
