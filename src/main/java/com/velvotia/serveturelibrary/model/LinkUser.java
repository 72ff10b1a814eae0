package com.velvotia.serveturelibrary.model;

/**
 * Body of updateMultiMarketplaceUser: links the user id of another staffing company to the
 * signed-in account.
 */
public class LinkUser {

    private String userId;

    public LinkUser(String userId) {
        this.userId = userId;
    }
}
