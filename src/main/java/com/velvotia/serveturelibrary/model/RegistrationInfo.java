package com.velvotia.serveturelibrary.model;

/**
 * One field of a marketplace's registration form.
 */
public class RegistrationInfo {

    private String name;

    public String getName() {
        return name;
    }
}
