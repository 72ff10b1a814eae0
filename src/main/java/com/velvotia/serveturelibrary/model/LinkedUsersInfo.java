package com.velvotia.serveturelibrary.model;

import java.util.ArrayList;

/**
 * The saved list of the user's linked staffing companies.
 */
public class LinkedUsersInfo {

    public ArrayList<LinkedUsersInfoData> linked_users_info = new ArrayList<>();
}
