package com.velvotia.serveturelibrary.model.response;

import java.util.HashMap;

/**
 * A partner service configured for a marketplace ("mobile_partners"), with its free-form info.
 */
public class MobilePartner {

    private int partnerId;
    private HashMap<String, Object> partnerInfo;

    public int getPartnerId() {
        return partnerId;
    }

    public HashMap<String, Object> getPartnerInfo() {
        return partnerInfo;
    }
}
