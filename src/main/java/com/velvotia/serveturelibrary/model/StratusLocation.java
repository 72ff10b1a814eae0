/*
 * Adds a location id to the requester's saved target locations. Parcelling reuses TargetLocation's
 * fields and appends the id after them.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;

import com.velvotia.serveturelibrary.model.targetLocation.TargetLocation;

/**
 * One of the requester's saved locations.
 */
public class StratusLocation extends TargetLocation {

    private int locationId;

    public StratusLocation() {
    }

    protected StratusLocation(Parcel in) {
        // The parent's fields are read first and the id last, the same order writeToParcel uses,
        // or the values would shift.
        super(in);
        locationId = in.readInt();
    }

    public int getId() {
        return locationId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(locationId);
    }

    public static final Creator<StratusLocation> CREATOR = new Creator<StratusLocation>() {
        @Override
        public StratusLocation createFromParcel(Parcel in) {
            return new StratusLocation(in);
        }

        @Override
        public StratusLocation[] newArray(int size) {
            return new StratusLocation[size];
        }
    };
}
