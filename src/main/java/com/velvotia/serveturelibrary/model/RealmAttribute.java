package com.velvotia.serveturelibrary.model;

/**
 * Names one realm (set of attributes) to fetch, e.g. 3 for request forms, 12 for job details.
 */
public class RealmAttribute {
    private int realm;

    public int getRealm() {
        return realm;
    }

    public void setRealm(int realm) {
        this.realm = realm;
    }
}
