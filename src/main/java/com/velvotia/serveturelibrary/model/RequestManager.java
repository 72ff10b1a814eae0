package com.velvotia.serveturelibrary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-side helper around one request on the requester's detail screen: its status, the workers
 * that may take it and the one that was hired.
 */
public class RequestManager {
    private final Request request;

    public RequestManager(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public int getStatus() {
        return request.getStatusType();
    }

    /**
     * The workers placed on the map: the hired one, else the one the request names; never null.
     */
    public List<Interpreter> getInterpreters() {
        List<Interpreter> interpreters = new ArrayList<>();
        Interpreter interpreter = request.getAcceptedInterpreter() != null ? request.getAcceptedInterpreter() : request.getInterpreter();
        if (interpreter != null) {
            interpreters.add(interpreter);
        }
        return interpreters;
    }

    public Interpreter getAcceptedInterpreter() {
        return request.getAcceptedInterpreter();
    }

    public String getAcceptedInterpreterName() {
        Interpreter interpreter = getAcceptedInterpreter();
        return interpreter != null ? interpreter.getName() : "";
    }

    /**
     * The workers the request was offered to: "1 possible worker", "3 possible workers".
     */
    public String getAvailableInterpretersText() {
        int count = request.getProviderList() != null ? request.getProviderList().size() : 0;
        return count + (count == 1 ? " possible worker" : " possible workers");
    }
}
