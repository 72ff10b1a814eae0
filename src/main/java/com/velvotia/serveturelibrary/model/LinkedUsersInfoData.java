/*
 * One staffing company the user is also registered with, holding its marketplace id, user id,
 * session token and name. LinkedUserHandler saves these as Gson JSON, with the public field names
 * as keys, and signs in by matching mkt_id and installing token. It also passes between screens as
 * a Parcelable.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One staffing company (marketplace) the signed-in user is also registered with, and the
 * session of that registration.
 */
public class LinkedUsersInfoData implements Parcelable {

    public String mkt_id;
    public String user_id;
    public String token;
    public String name;

    public LinkedUsersInfoData() {
    }

    /**
     * Reads in the same order writeToParcel writes: mkt_id, user_id, token, name.
     */
    protected LinkedUsersInfoData(Parcel in) {
        mkt_id = in.readString();
        user_id = in.readString();
        token = in.readString();
        name = in.readString();
    }

    public static final Creator<LinkedUsersInfoData> CREATOR = new Creator<LinkedUsersInfoData>() {
        @Override
        public LinkedUsersInfoData createFromParcel(Parcel in) {
            return new LinkedUsersInfoData(in);
        }

        @Override
        public LinkedUsersInfoData[] newArray(int size) {
            return new LinkedUsersInfoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mkt_id);
        dest.writeString(user_id);
        dest.writeString(token);
        dest.writeString(name);
    }
}
