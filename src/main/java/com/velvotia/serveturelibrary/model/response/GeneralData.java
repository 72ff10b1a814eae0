package com.velvotia.serveturelibrary.model.response;

import java.io.Serializable;

/**
 * One named entry of a marketplace's "general_data" list. The content is raw text, or JSON text
 * when the server sent an object (see Server's deserializer).
 */
public class GeneralData implements Serializable {

    public String data_name;
    public String data_content;

    public GeneralData(String dataContent, String dataName) {
        this.data_content = dataContent;
        this.data_name = dataName;
    }

    public String getData_name() {
        return data_name;
    }

    public String getData_content() {
        return data_content;
    }
}
