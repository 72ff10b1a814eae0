/*
 * Describes one marketplace as parsed from the server and lets it travel in an Android Parcel. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so any change to
 * one must be mirrored in the other.
 */
package com.velvotia.serveturelibrary.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Marketplace extends BaseResponse implements Parcelable {

    public int market_place_id;
    public int id;
    public String name;
    public String support_phone;
    @SerializedName("general_data")
    public List<GeneralData> generalData;

    protected Marketplace(Parcel in) {
        market_place_id = in.readInt();
        id = in.readInt();
        name = in.readString();
        support_phone = in.readString();
        // Creates a fresh list and lets readList fill it, so after unparceling generalData is
        // never null, even if it was null when written.
        in.readList(generalData = new ArrayList<GeneralData>(), GeneralData.class.getClassLoader());
    }

    public static final Creator<Marketplace> CREATOR = new Creator<Marketplace>() {
        @Override
        public Marketplace createFromParcel(Parcel in) {
            return new Marketplace(in);
        }

        @Override
        public Marketplace[] newArray(int size) {
            return new Marketplace[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * Returns the larger of the two ids, so whichever one the response filled wins: with id 7 and
     * market_place_id left at 0, the result is 7.
     */
    public int getID() {
        return Math.max(market_place_id, id);
    }

    public GeneralData getGeneralName(String keyName) {
        if (generalData == null) return null;
        for (GeneralData generalData : generalData){
            if (generalData.getData_name().equalsIgnoreCase(keyName)){
                return generalData;
            }
        }
        return null;
    }

    public Marketplace() {
    }

    public Marketplace(int marketPlaceId) {
        this.market_place_id = marketPlaceId;
        this.id = marketPlaceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(market_place_id);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(support_phone);
        dest.writeList(generalData);
    }
}
