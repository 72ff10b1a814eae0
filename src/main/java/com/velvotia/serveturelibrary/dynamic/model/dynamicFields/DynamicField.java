package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

/**
 * A field of a dynamic form (profile, request or job-search filter): the attribute it stands for,
 * its names and the value it holds. Only the members the job search reads are here so far.
 */
public class DynamicField {
    private int attributeId;
    private String name;
    private String displayName;
    private Object defaultTypeValue;

    public int getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Object getDefaultTypeValue() {
        return defaultTypeValue;
    }

    public void setDefaultTypeValue(Object defaultTypeValue) {
        this.defaultTypeValue = defaultTypeValue;
    }

    public boolean isFilled() {
        return defaultTypeValue != null;
    }

    /** The field as the backend takes it: attribute id, name and value. */
    public com.google.gson.JsonObject getResolvedValue() {
        com.google.gson.JsonObject value = new com.google.gson.JsonObject();
        value.addProperty("attrib_id", attributeId);
        value.addProperty("name", name);
        value.add("value", new com.google.gson.Gson().toJsonTree(defaultTypeValue));
        return value;
    }

    public boolean hasChildAttribs() {
        return false;
    }

    public java.util.List<DynamicField> getChildAttribs() {
        return null;
    }
}
