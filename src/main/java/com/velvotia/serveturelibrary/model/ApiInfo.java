package com.velvotia.serveturelibrary.model;

import java.util.List;

/**
 * An external API the marketplace uses (e.g. 5 RGS), with its credentials.
 */
public class ApiInfo {

    private int apiId;
    private List<Credential> credentials;

    public int getApiId() {
        return apiId;
    }

    public List<Credential> getCredentials() {
        return credentials;
    }
}
