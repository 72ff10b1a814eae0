/*
 * Holds the profile fields in the order received; the public no-argument constructor and the
 * setter also let code build or replace the list directly.
 */
package com.velvotia.serveturelibrary.model.response;

import java.util.List;

/**
 * Answer of getProfileInfo: the user's profile fields.
 */
public class ProfileInfoResponse extends BaseResponse {

    private List<ProfileInfo> profileInfo;

    public ProfileInfoResponse() {
    }

    public List<ProfileInfo> getProfileInfo() {
        return profileInfo;
    }

    public void setProfileInfo(List<ProfileInfo> profileInfo) {
        this.profileInfo = profileInfo;
    }
}
