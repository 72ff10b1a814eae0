/*
 * Carries the worker's id, name, phone number and optional last position, and passes between
 * screens as a Parcelable written field by field. The Parcel constructor and writeToParcel must
 * keep the same order: id, name, phone number, latitude, longitude. The coordinates are boxed
 * Doubles written with writeValue, so an unknown position stays null across the trip.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * The worker on a request, as the requester sees them.
 */
public class Interpreter implements Parcelable {

    private int id;
    private String name;
    private String phoneNumber;
    private Double latitude;
    private Double longitude;

    public Interpreter() {
    }

    protected Interpreter(Parcel in) {
        id = in.readInt();
        name = in.readString();
        phoneNumber = in.readString();
        // readValue matches the writeValue calls in writeToParcel, so a null coordinate comes back
        // as null, not 0.0.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Returns the id field; its setter is setId.
     */
    public int getInterpreterId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean hasPhoneNumber() {
        // An empty string counts as no number, the same as null.
        return phoneNumber != null && !phoneNumber.isEmpty();
    }

    /**
     * The worker's last known position, or null when unknown.
     */
    public LatLng getLatLng() {
        // Either coordinate missing gives null; for example, latitude 40.7 with a null longitude
        // returns null.
        return latitude == null || longitude == null ? null : new LatLng(latitude, longitude);
    }

    public static final Creator<Interpreter> CREATOR = new Creator<Interpreter>() {
        @Override
        public Interpreter createFromParcel(Parcel in) {
            return new Interpreter(in);
        }

        @Override
        public Interpreter[] newArray(int size) {
            return new Interpreter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(phoneNumber);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }
}
