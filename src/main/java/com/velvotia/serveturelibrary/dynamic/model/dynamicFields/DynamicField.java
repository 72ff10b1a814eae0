/*
 * Base model that every dynamic field type extends, holding the shared attributes, parcel code and
 * JSON exchange, while the value itself is left to subclasses. Subclasses implement isFilled,
 * clear and the typed value getters. They extend getResolvedValue and update with their own value_
 * key, and add their parcel reads and writes after this class's.
 */
package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A field of a dynamic form (profile, request, review or job-search filter): the attribute it
 * stands for, its names, how it is shown and the value it holds.
 */
public abstract class DynamicField implements Parcelable {
    private int attributeId;
    protected String name;
    private String displayName;
    private int widgetType;
    private boolean required;
    /**
     * Fields are shown unless turned off, and hidden fields skip the required check in
     * DynamicFieldManager.hasError.
     */
    private boolean display = true;
    private List<DynamicField> childAttribs;

    public DynamicField() {
    }

    /**
     * Reads exactly in the order writeToParcel writes, and subclass data must come after.
     * childAttribs is not part of the parcel, so a field rebuilt from one has no children.
     */
    protected DynamicField(Parcel in) {
        attributeId = in.readInt();
        name = in.readString();
        displayName = in.readString();
        widgetType = in.readInt();
        required = in.readByte() != 0;
        display = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attributeId);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeInt(widgetType);
        // Each boolean is written as one byte, 1 for true.
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeByte((byte) (display ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAttributeId() { return attributeId; }
    public void setAttributeId(int attributeId) { this.attributeId = attributeId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public int getWidgetType() { return widgetType; }
    public void setWidgetType(int widgetType) { this.widgetType = widgetType; }
    public boolean isRequired() { return required; }
    public void setRequired(boolean required) { this.required = required; }
    public boolean isDisplay() { return display; }
    public void setDisplay(boolean display) { this.display = display; }
    public List<DynamicField> getChildAttribs() { return childAttribs; }
    public void setChildAttribs(List<DynamicField> childAttribs) { this.childAttribs = childAttribs; }

    public boolean hasChildAttribs() {
        // A null list and an empty list both mean no children.
        return childAttribs != null && !childAttribs.isEmpty();
    }

    public abstract boolean isFilled();

    public abstract void clear();

    /** The value as the backend takes it: attribute id and name, subclasses add their value_ key. */
    public JsonObject getResolvedValue() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("attrib_id", attributeId);
        jsonObject.addProperty("name", name);
        return jsonObject;
    }

    public abstract Object getDefaultTypeValue();

    public abstract Object getDisplayTypeValue();

    /** Takes a resolved value back (the form getResolvedValue writes). */
    public void update(JsonObject jsonObject) {
        // Absent keys keep the current values, and a null name is ignored.
        if (jsonObject.has("attrib_id")) attributeId = jsonObject.get("attrib_id").getAsInt();
        if (jsonObject.has("name") && !jsonObject.get("name").isJsonNull()) name = jsonObject.get("name").getAsString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality rests only on class, attribute id and name, so two fields holding different
        // values are still equal.
        return attributeId == ((DynamicField) o).attributeId && (name == null ? ((DynamicField) o).name == null : name.equals(((DynamicField) o).name));
    }

    @Override
    public int hashCode() {
        // Example: attribute 7 with a null name hashes to 31 * 7 + 0 = 217.
        return 31 * attributeId + (name == null ? 0 : name.hashCode());
    }

    public interface ShowChildrenCallback {
        void showChildren(int attributeId, boolean isFilled);
    }
}
