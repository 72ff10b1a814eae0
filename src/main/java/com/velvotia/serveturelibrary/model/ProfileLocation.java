/*
 * Holds one entry of a worker's location list, turns it into the text the list field keeps, and
 * passes between Android components as a Parcelable. The Parcel constructor and writeToParcel move
 * the same five fields in the same order. toEntry builds the text from zip, stateShort, county and
 * coordinates, and leaves stateLong out.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * One entry of a worker's location list: a whole state, or a ZIP code in a state with its county
 * and, when known, its coordinates. Kept in a text field as "stateShort" or
 * "zip,stateShort,county[,lat,lng]".
 */
public class ProfileLocation implements Parcelable {
    private final String stateLong;
    private final String stateShort;
    private final String zip;
    /**
     * Null when the coordinates are not known; toEntry then ends the entry after the county.
     */
    private final LatLng latLng;
    private final Double county;

    public ProfileLocation(String stateLong, String stateShort, String zip, LatLng latLng, Double county) {
        this.stateLong = stateLong;
        this.stateShort = stateShort;
        this.zip = zip;
        this.latLng = latLng;
        this.county = county;
    }

    protected ProfileLocation(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them, so a field added or
        // moved on one side must be changed on the other too; readValue gives back null for a
        // county written as null.
        stateLong = in.readString();
        stateShort = in.readString();
        zip = in.readString();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        county = (Double) in.readValue(Double.class.getClassLoader());
    }

    public String getStateLong() { return stateLong; }
    public String getStateShort() { return stateShort; }
    public String getZip() { return zip; }

    /** The entry as the text field keeps it. */
    public String toEntry() {
        // A null or empty zip marks a whole-state entry, so only the short state code is kept,
        // e.g. "IL".
        if (zip == null || zip.isEmpty()) return stateShort;
        // A null county is written as 0. Example: zip "12345", state "IL", county 31.0 and no
        // coordinates give "12345,IL,31"; county 31.5 gives "12345,IL,31.5".
        StringBuilder entry = new StringBuilder(zip).append(',').append(stateShort).append(',').append(format(county == null ? 0 : county));
        if (latLng != null) entry.append(',').append(latLng.latitude).append(',').append(latLng.longitude);
        return entry.toString();
    }

    private static String format(double value) {
        // Whole values print without a trailing ".0" by going through long.
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stateLong);
        dest.writeString(stateShort);
        dest.writeString(zip);
        dest.writeParcelable(latLng, flags);
        dest.writeValue(county);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProfileLocation> CREATOR = new Creator<ProfileLocation>() {
        @Override
        public ProfileLocation createFromParcel(Parcel in) { return new ProfileLocation(in); }

        @Override
        public ProfileLocation[] newArray(int size) { return new ProfileLocation[size]; }
    };
}
