package com.velvotia.serveturelibrary.provider.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;

import java.util.List;

/**
 * Holds the profile fields as loaded, for the edit screen; each copy it hands out is a deep copy,
 * so edits made on a copy leave the loaded fields as they were.
 */
public class EditProfileController {

    private final List<ProfileInfo> profileInfoList;

    public EditProfileController(List<ProfileInfo> profileInfoList) {
        this.profileInfoList = profileInfoList;
    }

    public List<ProfileInfo> getProfileInfoListCopy() {
        if (profileInfoList == null) return null;
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(profileInfoList), new TypeToken<List<ProfileInfo>>() {}.getType());
    }
}
