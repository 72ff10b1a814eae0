/*
 * Holds a text field's value together with its display settings: a read-only flag, a maximum
 * length and a seek bar progress. Only the text is exchanged with JSON, under "value_text"; the
 * three settings travel only through the Parcel. clear also touches only the text, so the settings
 * survive a reset. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;

import com.google.gson.JsonObject;

/**
 * Text field model (also dates and location lists kept as text).
 */
public class TextDynamicField extends DynamicField {
    private String text;
    private boolean readOnly;
    private int maxLength;
    private int seekbarProgress;

    public TextDynamicField() {
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public boolean isReadOnly() { return readOnly; }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
    public int getMaxLength() { return maxLength; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public int getSeekbarProgress() { return seekbarProgress; }
    public void setSeekbarProgress(int seekbarProgress) { this.seekbarProgress = seekbarProgress; }

    @Override
    public boolean isFilled() {
        // Whitespace-only text counts as empty: "  " is not filled, while " a " is.
        return text != null && !text.trim().isEmpty();
    }

    @Override
    public void clear() {
        // readOnly, maxLength and seekbarProgress are kept, so a cleared field still shows its
        // limits.
        text = null;
    }

    @Override
    public JsonObject getResolvedValue() {
        JsonObject jsonObject = super.getResolvedValue();
        // A null text is written as a JSON null rather than left out.
        jsonObject.addProperty("value_text", text);
        return jsonObject;
    }

    @Override
    public Object getDefaultTypeValue() {
        return text;
    }

    @Override
    public Object getDisplayTypeValue() {
        return text == null ? "" : text;
    }

    @Override
    public void update(JsonObject jsonObject) {
        super.update(jsonObject);
        // A missing or null "value_text" sets the text to null; the three settings are left
        // unchanged.
        text = jsonObject.has("value_text") && !jsonObject.get("value_text").isJsonNull() ? jsonObject.get("value_text").getAsString() : null;
    }

    public static final Creator<TextDynamicField> CREATOR = new Creator<TextDynamicField>() {
        @Override
        public TextDynamicField createFromParcel(Parcel source) { return new TextDynamicField(source); }

        @Override
        public TextDynamicField[] newArray(int size) { return new TextDynamicField[size]; }
    };

    /**
     * Reads the superclass fields first, then text, readOnly, maxLength and seekbarProgress, the
     * order writeToParcel writes them; changing only one side would misread every later field.
     */
    protected TextDynamicField(Parcel in) {
        super(in);
        text = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        readOnly = in.readByte() != 0;
        maxLength = in.readInt();
        seekbarProgress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        dest.writeByte((byte) (readOnly ? 1 : 0));
        dest.writeInt(maxLength);
        dest.writeInt(seekbarProgress);
    }
}
