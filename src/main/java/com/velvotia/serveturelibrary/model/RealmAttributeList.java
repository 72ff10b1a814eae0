package com.velvotia.serveturelibrary.model;

import java.util.ArrayList;

/**
 * Body of getRealmAttributes: the realms whose attributes are wanted.
 */
public class RealmAttributeList {
    private ArrayList<RealmAttribute> realm_list;

    public ArrayList<RealmAttribute> getRealm_list() {
        return realm_list;
    }

    public void setRealm_list(ArrayList<RealmAttribute> realm_list) {
        this.realm_list = realm_list;
    }
}
