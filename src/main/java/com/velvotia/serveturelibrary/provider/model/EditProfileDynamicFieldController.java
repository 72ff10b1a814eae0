package com.velvotia.serveturelibrary.provider.model;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the values the profile's dynamic fields had when editing began, so that only the fields
 * changed since are sent.
 */
public class EditProfileDynamicFieldController {
    private final Map<String, JsonObject> initialValues = new HashMap<>();

    public EditProfileDynamicFieldController() {
    }

    public void saveInitialFields(List<DynamicField> fields) {
        initialValues.clear();
        if (fields == null) return;
        for (DynamicField field : fields) initialValues.put(key(field), field.getResolvedValue());
    }

    /** True when the field's value differs from the one saved, or it was not there at the start. */
    public boolean fieldChanged(DynamicField field) {
        JsonObject initial = initialValues.get(key(field));
        return initial == null || !initial.equals(field.getResolvedValue());
    }

    private static String key(DynamicField field) {
        return field.getAttributeId() + ":" + field.getName();
    }
}
