package com.velvotia.serveturelibrary.model.serverRequest;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Body of submitServiceRequest and scheduleJob: the kind of request (1 scheduled, 2 now, 3 jobs)
 * and the form's resolved attributes, each {attrib_id, name, value_...}.
 */
public class ServiceRequestSubmission {

    private int whenType;
    private List<JsonObject> attribList;

    public ServiceRequestSubmission(int whenType, List<JsonObject> attribList) {
        this.whenType = whenType;
        this.attribList = attribList;
    }

    public int getWhenType() {
        return whenType;
    }

    public List<JsonObject> getAttribList() {
        return attribList;
    }
}
