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
}
