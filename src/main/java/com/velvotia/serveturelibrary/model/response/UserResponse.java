/*
 * Holds the logged-in user's data parsed from the server, including the token, marketplace, linked
 * users and ConfigInfo, and can be passed between Android components as a Parcel. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order. Only part
 * of the object travels through the Parcel: apiInfoList, config_info, profileInfo, isFirstLogin,
 * enterprise_info, permissionInfo and locationList are not written, so a copy rebuilt from a
 * Parcel has them null or false.
 */
package com.velvotia.serveturelibrary.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.ApiInfo;
import com.velvotia.serveturelibrary.model.LinkedUsersInfo;
import com.velvotia.serveturelibrary.model.LinkedUsersInfoData;
import com.velvotia.serveturelibrary.model.PermissionInfo;
import com.velvotia.serveturelibrary.model.StratusLocation;

import java.util.ArrayList;
import java.util.List;

public class UserResponse extends BaseResponse implements Parcelable {

    @SerializedName("api_info")
    private List<ApiInfo> apiInfoList;
    String userId;
    String token;
    public Marketplace market_place_info;
    public ArrayList<LinkedUsersInfoData> linked_users_info;
    int userType;
    int status;
    int loginStatus;
    String prefixName;
    String firstName;
    String middleName;
    String lastName;
    String suffixName;
    String homePhone;
    String businessPhone;
    String mobilePhone;
    String emailAddress;
    String businessName;
    String addressLine1;
    String addressLine2;
    String city;
    String state;
    String zipCode;
    String country;
    private int available_status;
    public String ext_employee_id;
    public ConfigInfo config_info;
    public ArrayList<ProfileInfo> profileInfo;
    @SerializedName("first_login")
    private boolean isFirstLogin;
    public EnterpriseInfo enterprise_info;
    @SerializedName("permission_info")
    public List<PermissionInfo> permissionInfo;

    List<StratusLocation> locationList;

    protected UserResponse(Parcel in) {
        userId = in.readString();
        Log.d("MY_TAG", "the user id is: "+userId);
        token = in.readString();
        // Pairs with writeParcelable; a null marketplace written there comes back as null here.
        market_place_info = in.readParcelable(Marketplace.class.getClassLoader());
        // Pairs with writeTypedList and uses LinkedUsersInfoData.CREATOR to rebuild each entry; a
        // null list comes back null.
        linked_users_info = in.createTypedArrayList(LinkedUsersInfoData.CREATOR);
        // The three ints sit between the list and the name strings; swapping them with a string
        // read would shift every later field.
        userType = in.readInt();
        status = in.readInt();
        loginStatus = in.readInt();
        prefixName = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        suffixName = in.readString();
        homePhone = in.readString();
        businessPhone = in.readString();
        mobilePhone = in.readString();
        emailAddress = in.readString();
        businessName = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
        country = in.readString();
        available_status = in.readInt();
        ext_employee_id = in.readString();
    }

    public static final Creator<UserResponse> CREATOR = new Creator<UserResponse>() {
        @Override
        public UserResponse createFromParcel(Parcel in) {
            return new UserResponse(in);
        }

        @Override
        public UserResponse[] newArray(int size) {
            return new UserResponse[size];
        }
    };

    public String getToken() {
        return token;
    }


    public List<StratusLocation> getLocationList() {
        return locationList;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Role checks compare the raw userType code: true only for 5 here and for 3 in
     * isEnterpriseAdmin; no other values are tested.
     */
    public boolean isRequester(){
        return userType == 5;
    }

    public boolean isEnterpriseAdmin()
    {
        return userType==3;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Inner, non-static class, so an instance belongs to a UserResponse; only its id is exposed,
     * and it is never written to the Parcel.
     */
    public class EnterpriseInfo {
        long id;
        String name;
        String support_phone;

        public long getId() {
            return id;
        }
    }

    /**
     * Returns the parsed ConfigInfo as it is; its settings take effect for the DataManager-based
     * getters only after save() is called on it.
     */
    public ConfigInfo getConfigInfo() {
        return config_info;
    }

    /**
     * The only setter for the first-login flag; the flag is parsed from "first_login" and is lost
     * on a Parcel round trip.
     */
    public void setIsFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    public List<ApiInfo> getApiInfoList() {
        return apiInfoList;
    }

    public int getAvailableStatus() {
        return available_status;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads; flags is passed on to the nested
     * marketplace write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(token);
        dest.writeParcelable(market_place_info, flags);
        dest.writeTypedList(linked_users_info);
        dest.writeInt(userType);
        dest.writeInt(status);
        dest.writeInt(loginStatus);
        dest.writeString(prefixName);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(suffixName);
        dest.writeString(homePhone);
        dest.writeString(businessPhone);
        dest.writeString(mobilePhone);
        dest.writeString(emailAddress);
        dest.writeString(businessName);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeString(country);
        dest.writeInt(available_status);
        dest.writeString(ext_employee_id);
    }
}
