package com.velvotia.serveturelibrary.model.serverRequest;

import android.net.Uri;
import android.util.Pair;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of registerNewUser: the new account's credentials and its resolved profile fields. Files
 * to upload first (mime type, content Uri) travel beside it and are not sent in the body.
 */
public class RegistrationForm {

    private String username;
    private String password;
    private List<JsonObject> profileInfo;
    public int user_type, market_place_id;
    public transient boolean hasFileUpload;
    public transient List<Pair<String, Uri>> fileUriList = new ArrayList<>();

    public RegistrationForm(String username, String password, List<JsonObject> profileInfo) {
        this.username = username;
        this.password = password;
        this.profileInfo = profileInfo;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public List<JsonObject> getProfileInfo() {
        return profileInfo;
    }

    /**
     * Adds a file to upload before the form is sent.
     */
    public void addFile(String fileName, Uri uri) {
        fileUriList.add(new Pair<>(fileName, uri));
        hasFileUpload = true;
    }
}
