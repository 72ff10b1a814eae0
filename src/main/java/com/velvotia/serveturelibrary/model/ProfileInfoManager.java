package com.velvotia.serveturelibrary.model;

import com.google.gson.JsonElement;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;

import java.util.List;

/**
 * Looks up a user's profile fields by name: the field itself, its value as text, or the name of
 * its selected choice.
 */
public class ProfileInfoManager {

    private final List<ProfileInfo> infoList;

    public ProfileInfoManager(List<ProfileInfo> infoList) {
        this.infoList = infoList;
    }

    public ProfileInfo getInfo(String name) {
        if (infoList == null) return null;
        for (ProfileInfo info : infoList) {
            if (name.equals(info.getName())) return info;
        }
        return null;
    }

    /**
     * The value as text; null when the field is missing or has no value.
     */
    public String get(String name) {
        ProfileInfo info = getInfo(name);
        if (info == null) return null;
        JsonElement data = info.getData();
        if (data == null || data.isJsonNull()) return null;
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    public String getSelectedListChoice(String name) {
        ProfileInfo info = getInfo(name);
        if (info == null) return null;
        for (ListChoice choice : info.getChoiceList()) {
            if (choice.isSelected()) return choice.getName();
        }
        return null;
    }
}
