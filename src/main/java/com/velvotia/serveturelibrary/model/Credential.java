package com.velvotia.serveturelibrary.model;

/**
 * One named value of an external API's credentials.
 */
public class Credential {

    private String fieldName;
    private String fieldValue;

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
