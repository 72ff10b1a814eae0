package com.velvotia.serveturelibrary.provider.model;

/**
 * A named attribute of the worker's profile.
 */
public class ProviderProfileAttribute {

    private String name;

    public ProviderProfileAttribute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
