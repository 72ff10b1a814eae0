package com.velvotia.serveturelibrary.model;

/**
 * The signed-in user's profile. (Contact part only so far; the rest of the profile is added
 * with the screens that read it.)
 */
public class UserProfile {
    private String firstName;
    private String lastName;
    private String phone;
    private String emailAddress;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
