/*
 * Holds an integer count for a dynamic form field, plus min, max and increment values, on top of
 * the state kept by the DynamicField base class. The count goes into the base class's JSON under
 * "value_count" in getResolvedValue, and update reads it back from the same key. When parcelled,
 * the base class's data is written first and then the four integers in a fixed order, which the
 * Parcel constructor reads back in that same order.
 */
package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class CountDynamicField extends DynamicField implements Parcelable {
    /**
     * Both 0 and -1 mean "no value" to isFilled, and clear resets the count to 0.
     */
    private int count;
    /**
     * In this class, max and increment are only stored, returned and parcelled; min also decides
     * whether a zero count is reported as null by getDefaultTypeValue.
     */
    private int min, max, increment;

    public CountDynamicField() {

    }

    public CountDynamicField(int count) {
        this.count = count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getIncrement() {
        return increment;
    }

    @Override
    public void clear() {
        // Only the count is reset; min, max and increment keep their values.
        count = 0;
    }

    @Override
    public JsonObject getResolvedValue() {
        JsonObject jsonObject = super.getResolvedValue();
        // The key must match the one update reads, so that a resolved object can be fed back into
        // update.
        jsonObject.addProperty("value_count", count);

        return jsonObject;
    }

    @Override
    public Object getDefaultTypeValue() {
        // A zero count is treated as "not chosen" only when a nonzero minimum exists, e.g. min=1,
        // count=0 gives null, while min=0, count=0 gives 0.
        if(min != 0 && count == 0)
            return null;

        return count;
    }

    @Override
    public Object getDisplayTypeValue() {
        // An exact name match adds a dollar prefix, e.g. count 40 gives "$40"; every other field
        // shows the plain number "40".
        if(name.equals("shc_jsa_weekly_pay")) {
            return "$" + count;
        } else {
            return String.valueOf(count);
        }
    }

    @Override
    public boolean isFilled() {
        // Any other value, including negatives other than -1, counts as filled, e.g. 3 is filled
        // and -1 is not.
        return count != 0 && count != -1;
    }

    @Override
    public void update(JsonObject jsonObject) {
        super.update(jsonObject);

        // Gson's get returns null for an absent key, so the object must carry "value_count" or
        // this line throws.
        count = jsonObject.get("value_count").getAsInt();
    }

    //Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild the field from a Parcel, e.g. when it is passed as an Intent
     * extra.
     */
    public static final Creator<CountDynamicField> CREATOR = new Creator<CountDynamicField>() {
        @Override
        public CountDynamicField createFromParcel(Parcel source) { return new CountDynamicField(source); }

        @Override
        public CountDynamicField[] newArray(int size) { return new CountDynamicField[size]; }
    };

    /**
     * The read order must stay exactly in step with writeToParcel, or the values would land in the
     * wrong fields.
     */
    protected CountDynamicField(Parcel in) {
        super(in);
        this.count = in.readInt();
        this.min = in.readInt();
        this.max = in.readInt();
        this.increment = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.count);
        dest.writeInt(this.min);
        dest.writeInt(this.max);
        dest.writeInt(this.increment);
    }
}
