package com.velvotia.serveturelibrary.server;

import com.velvotia.serveturelibrary.model.ApiInfo;

import java.util.List;

/**
 * PeopleNet time keeping: on when the marketplace's api_info list holds the PeopleNet entry
 * (id 3). Breaks are then taken through it whatever the request says.
 */
public class PeopleNetServer {

    private static final int PEOPLENET_API_ID = 3;

    private static boolean serviceEnabled = false;

    public static void initializePeopleNetService(List<ApiInfo> apiInfoList) {
        serviceEnabled = false;
        if (apiInfoList != null) {
            for (ApiInfo apiInfo : apiInfoList) {
                if (apiInfo.getApiId() == PEOPLENET_API_ID) {
                    serviceEnabled = true;
                }
            }
        }
    }

    public static boolean isServiceEnabled() {
        return serviceEnabled;
    }
}
