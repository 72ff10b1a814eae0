/*
 * Adds the saved-location list to the success flag and message; Gson leaves the list null when the
 * field is absent.
 */
package com.velvotia.serveturelibrary.model.response;

import com.velvotia.serveturelibrary.model.StratusLocation;

import java.util.List;

/**
 * Answer listing the requester's saved locations.
 */
public class LocationsResponse extends BaseResponse {

    private List<StratusLocation> locationList;

    public List<StratusLocation> getLocationList() {
        return locationList;
    }
}
