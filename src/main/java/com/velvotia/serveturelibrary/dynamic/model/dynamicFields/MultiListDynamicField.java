/*
 * Turns a multiple-choice field's selection into its value: a list of the ids of the selected
 * choices, in the order they have in the inherited choiceList. Parcel handling is left entirely to
 * ChoiceListDynamicField, because this class adds no fields.
 */
package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;

import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiple choice list field model: its value is the ids of every selected choice.
 */
public class MultiListDynamicField extends ChoiceListDynamicField {

    public MultiListDynamicField() {
    }

    @Override
    public Object getDefaultTypeValue() {
        List<Integer> ids = new ArrayList<>();
        // With nothing selected the result is an empty list, not null; for example, choices 3, 5
        // and 8 with 3 and 8 selected give [3, 8].
        for (ListChoice choice : choiceList) if (choice.isSelected()) ids.add(choice.getId());
        return ids;
    }

    public static final Creator<MultiListDynamicField> CREATOR = new Creator<MultiListDynamicField>() {
        @Override
        public MultiListDynamicField createFromParcel(Parcel source) { return new MultiListDynamicField(source); }

        @Override
        public MultiListDynamicField[] newArray(int size) { return new MultiListDynamicField[size]; }
    };

    protected MultiListDynamicField(Parcel in) {
        super(in);
    }
}
