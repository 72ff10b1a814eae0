package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;

/**
 * Currency amount field model: a decimal amount with the same range rule, under its own type.
 */
public class CurrencyDynamicField extends DecimalDynamicField {

    public CurrencyDynamicField() {
    }

    public static final Creator<CurrencyDynamicField> CREATOR = new Creator<CurrencyDynamicField>() {
        @Override
        public CurrencyDynamicField createFromParcel(Parcel source) { return new CurrencyDynamicField(source); }

        @Override
        public CurrencyDynamicField[] newArray(int size) { return new CurrencyDynamicField[size]; }
    };

    protected CurrencyDynamicField(Parcel in) {
        super(in);
    }
}
