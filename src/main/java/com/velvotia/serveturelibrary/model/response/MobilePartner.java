/*
 * Holds one partner entry as deserialized: a numeric id, a type taken from the home menu's enum,
 * and an untyped map whose values callers must cast themselves.
 */
package com.velvotia.serveturelibrary.model.response;

import com.velvotia.serveturelibrary.provider.model.HomeMenuItem;

import java.util.HashMap;

/**
 * A partner service configured for a marketplace ("mobile_partners"), with its free-form info.
 */
public class MobilePartner {

    private int partnerId;
    private HashMap<String, Object> partnerInfo;
    private HomeMenuItem.MobilePartnerType partnerType;

    public int getPartnerId() {
        return partnerId;
    }

    public HashMap<String, Object> getPartnerInfo() {
        return partnerInfo;
    }

    public HomeMenuItem.MobilePartnerType getPartnerType() {
        return partnerType;
    }
}
