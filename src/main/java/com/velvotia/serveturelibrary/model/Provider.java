/*
 * Read-only view of one worker on a request: id, name, profile picture and phone, each returned as
 * held; no method here changes them.
 */
package com.velvotia.serveturelibrary.model;

/**
 * A worker offered or hired on a request.
 */
public class Provider {

    private int providerId;
    private String name;
    private String profilePicture;
    private String phone;

    public int getProviderId() {
        return providerId;
    }

    public String getName() {
        return name;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getPhone() {
        return phone;
    }
}
