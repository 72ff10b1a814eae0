/*
 * A parcelable place with a name (from SingleChoiceItem), address text and optional coordinates.
 * The Parcel constructor reads the fields in the same order writeToParcel writes them: name,
 * address, latitude, longitude.
 */
package com.velvotia.serveturelibrary.model.targetLocation;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.model.SingleChoiceItem;

/**
 * The place a request is carried out at: a name, an address and its coordinates.
 */
public class TargetLocation extends SingleChoiceItem {

    protected String address;
    /**
     * Boxed Doubles, so a place without coordinates keeps null. writeValue and readValue carry
     * that null through a parcel, and getLatLng then returns null.
     */
    protected Double latitude;
    protected Double longitude;

    public TargetLocation() {
    }

    /**
     * The order must match writeToParcel exactly, or each field would be read from another field's
     * slot.
     */
    protected TargetLocation(Parcel in) {
        name = in.readString();
        address = in.readString();
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
    }

    public String getAddress() {
        return address;
    }

    /**
     * Null when the location has no coordinates.
     */
    public LatLng getLatLng() {
        return latitude == null || longitude == null ? null : new LatLng(latitude, longitude);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }

    public static final Creator<TargetLocation> CREATOR = new Creator<TargetLocation>() {
        @Override
        public TargetLocation createFromParcel(Parcel in) {
            return new TargetLocation(in);
        }

        @Override
        public TargetLocation[] newArray(int size) {
            return new TargetLocation[size];
        }
    };
}
