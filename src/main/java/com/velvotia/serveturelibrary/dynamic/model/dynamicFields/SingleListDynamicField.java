package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;

import com.velvotia.serveturelibrary.model.ListChoice;

/**
 * Single choice list field model: its value is the id of the selected choice.
 */
public class SingleListDynamicField extends ChoiceListDynamicField {

    public SingleListDynamicField() {
    }

    /** Selects the choice with this id and unselects the others. */
    public void setSelection(int choiceId) {
        for (ListChoice choice : choiceList) choice.setSelected(choice.getId() == choiceId);
    }

    @Override
    public Object getDefaultTypeValue() {
        for (ListChoice choice : choiceList) if (choice.isSelected()) return choice.getId();
        return null;
    }

    public static final Creator<SingleListDynamicField> CREATOR = new Creator<SingleListDynamicField>() {
        @Override
        public SingleListDynamicField createFromParcel(Parcel source) { return new SingleListDynamicField(source); }

        @Override
        public SingleListDynamicField[] newArray(int size) { return new SingleListDynamicField[size]; }
    };

    protected SingleListDynamicField(Parcel in) {
        super(in);
    }
}
