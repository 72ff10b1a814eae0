package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;

import com.google.gson.JsonObject;

/**
 * Currency amount field model: the amount and the range it must stay in.
 */
public class CurrencyDynamicField extends DynamicField {
    private Double data = 0.0;
    private Double minAmount = 0.0;
    private Double maxAmount = Double.MAX_VALUE;

    public CurrencyDynamicField() {
    }

    public Double getData() { return data; }
    public void setData(Double data) { this.data = data; }
    public Double getMinAmount() { return minAmount; }
    public void setMinAmount(Double minAmount) { this.minAmount = minAmount; }
    public Double getMaxAmount() { return maxAmount; }
    public void setMaxAmount(Double maxAmount) { this.maxAmount = maxAmount; }

    /** Inside the range, bounds excluded (the widget's own test). */
    public boolean isInRange() {
        return data != null && data > minAmount && data < maxAmount;
    }

    @Override
    public boolean isFilled() {
        return data != null && data != 0;
    }

    @Override
    public void clear() {
        data = 0.0;
    }

    @Override
    public JsonObject getResolvedValue() {
        JsonObject jsonObject = super.getResolvedValue();
        jsonObject.addProperty("value_number", data);
        return jsonObject;
    }

    @Override
    public Object getDefaultTypeValue() {
        return data;
    }

    @Override
    public Object getDisplayTypeValue() {
        return data == null ? "" : String.valueOf(data);
    }

    @Override
    public void update(JsonObject jsonObject) {
        super.update(jsonObject);
        if (jsonObject.has("value_number") && !jsonObject.get("value_number").isJsonNull()) data = jsonObject.get("value_number").getAsDouble();
    }

    public static final Creator<CurrencyDynamicField> CREATOR = new Creator<CurrencyDynamicField>() {
        @Override
        public CurrencyDynamicField createFromParcel(Parcel source) { return new CurrencyDynamicField(source); }

        @Override
        public CurrencyDynamicField[] newArray(int size) { return new CurrencyDynamicField[size]; }
    };

    protected CurrencyDynamicField(Parcel in) {
        super(in);
        data = in.readDouble();
        minAmount = in.readDouble();
        maxAmount = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(data == null ? 0 : data);
        dest.writeDouble(minAmount);
        dest.writeDouble(maxAmount);
    }
}
