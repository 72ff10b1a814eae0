package com.velvotia.serveturelibrary.model.targetLocation;

import android.location.Address;
import android.os.Parcel;

/**
 * A location the requester picked on the map rather than from the saved ones. Its name is the
 * first address line (or the coordinates when the address is unknown).
 */
public class AddressTargetLocation extends TargetLocation {

    public AddressTargetLocation(Address address) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (lines.length() > 0) lines.append(", ");
            lines.append(address.getAddressLine(i));
        }
        this.address = lines.toString();
        if (address.hasLatitude() && address.hasLongitude()) {
            latitude = address.getLatitude();
            longitude = address.getLongitude();
        }
        name = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : latitude + ", " + longitude;
    }

    protected AddressTargetLocation(Parcel in) {
        super(in);
    }

    public static final Creator<AddressTargetLocation> CREATOR = new Creator<AddressTargetLocation>() {
        @Override
        public AddressTargetLocation createFromParcel(Parcel in) {
            return new AddressTargetLocation(in);
        }

        @Override
        public AddressTargetLocation[] newArray(int size) {
            return new AddressTargetLocation[size];
        }
    };
}
