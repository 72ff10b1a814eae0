package com.velvotia.serveturelibrary.dynamic.model;

import android.content.Context;

import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CurrencyDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DecimalDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the fields of one dynamic form, whether they may be edited, and checks them before a save.
 * Subclasses name fields to leave out through filterDynamicFields().
 */
public class DynamicFieldManager {
    private final Context context;
    private final List<DynamicField> dynamicFields;
    private final boolean editable;

    public DynamicFieldManager(Context context, List<DynamicField> dynamicFields, boolean editable) {
        this.context = context;
        this.dynamicFields = dynamicFields == null ? new ArrayList<>() : dynamicFields;
        this.editable = editable;
    }

    public Context getContext() {
        return context;
    }

    public boolean isEditable() {
        return editable;
    }

    /** Names of the fields not to show; none by default. */
    public String[] filterDynamicFields() {
        return new String[0];
    }

    /** The fields, less those filterDynamicFields() names. */
    public List<DynamicField> getDynamicFields() {
        List<String> filtered = Arrays.asList(filterDynamicFields());
        List<DynamicField> fields = new ArrayList<>();
        for (DynamicField field : dynamicFields) {
            if (!filtered.contains(field.getName())) fields.add(field);
        }
        return fields;
    }

    /** A shown field that is required and empty, or an amount out of its range, is an error. */
    public boolean hasDynamicFieldError() {
        for (DynamicField field : getDynamicFields()) {
            if (hasError(field)) return true;
        }
        return false;
    }

    public static boolean hasError(DynamicField field) {
        if (field.isDisplay() && field.isRequired() && !field.isFilled()) return true;
        if (field instanceof CurrencyDynamicField && field.isFilled()) return !((CurrencyDynamicField) field).isInRange();
        if (field instanceof DecimalDynamicField && field.isFilled()) return !((DecimalDynamicField) field).isInRange();
        return false;
    }
}
