/*
 * Holds a file field's two possible values, a stored key and a local Uri, and moves them between
 * the form, JSON and a Parcel. Only the key goes out through getResolvedValue and comes back
 * through update, under "value_text"; the Uri exists only in memory and in the Parcel. The Parcel
 * constructor has to read the fields in the same order that writeToParcel writes them, after the
 * superclass's own fields.
 */
package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.net.Uri;
import android.os.Parcel;

import com.google.gson.JsonObject;

/**
 * File upload field model: the stored file's key, or the local file chosen and not yet uploaded.
 */
public class FileUploadDynamicField extends DynamicField {
    private String s3key;
    private Uri uri;

    public FileUploadDynamicField() {
    }

    public String getS3key() { return s3key; }
    public void setS3key(String s3key) { this.s3key = s3key; }
    public Uri getUri() { return uri; }
    public void setUri(Uri uri) { this.uri = uri; }

    @Override
    public boolean isFilled() {
        return (s3key != null && s3key.length() != 2) || (uri != null && uri.toString().length() != 2);
    }

    @Override
    public void clear() {
        // Both values are dropped, so no stored key and no pending file remain.
        s3key = null;
        uri = null;
    }

    @Override
    public JsonObject getResolvedValue() {
        JsonObject jsonObject = super.getResolvedValue();
        // The Uri is never sent here, only the key; a null key goes out as a JSON null, because
        // Gson's addProperty turns a null string into JsonNull.
        jsonObject.addProperty("value_text", s3key);
        return jsonObject;
    }

    @Override
    public Object getDefaultTypeValue() {
        return s3key;
    }

    @Override
    public Object getDisplayTypeValue() {
        // A missing key becomes an empty string, so display code never receives null.
        return s3key == null ? "" : s3key;
    }

    @Override
    public void update(JsonObject jsonObject) {
        super.update(jsonObject);
        // A missing or JSON-null "value_text" sets the key to null; the Uri keeps whatever it held
        // before.
        s3key = jsonObject.has("value_text") && !jsonObject.get("value_text").isJsonNull() ? jsonObject.get("value_text").getAsString() : null;
    }

    public static final Creator<FileUploadDynamicField> CREATOR = new Creator<FileUploadDynamicField>() {
        @Override
        public FileUploadDynamicField createFromParcel(Parcel source) { return new FileUploadDynamicField(source); }

        @Override
        public FileUploadDynamicField[] newArray(int size) { return new FileUploadDynamicField[size]; }
    };

    protected FileUploadDynamicField(Parcel in) {
        super(in);
        // Reads in writeToParcel's order: superclass fields, then the key, then the Uri, which is
        // rebuilt with Uri's class loader.
        s3key = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(s3key);
        dest.writeParcelable(uri, flags);
    }
}
