package com.velvotia.serveturelibrary.model.parcel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

/**
 * Carries a Gson JsonObject inside an Intent: kept as its JSON text, parsed back on demand.
 */
public class JsonParcel implements Serializable {

    private final String json;

    public JsonParcel(JsonObject jsonObject) {
        this.json = jsonObject.toString();
    }

    public JsonObject getJsonObject() {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
