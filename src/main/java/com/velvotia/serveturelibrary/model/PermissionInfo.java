package com.velvotia.serveturelibrary.model;

/**
 * A privilege granted to a requester (39 jobs tab, 4 scheduled, 5 now, 81 template required).
 */
public class PermissionInfo {

    private int privilegeId;

    public int getPrivilegeId() {
        return privilegeId;
    }
}
