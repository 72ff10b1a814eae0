package com.velvotia.serveturelibrary.model.response;

import com.velvotia.serveturelibrary.model.TimeSheetRequest;

import java.util.ArrayList;

/**
 * Answer of getTimeSheetShifts: the shifts of the chosen job order or period.
 */
public class TimeSheetShiftsResponse extends BaseResponse {

    private ArrayList<TimeSheetRequest> requestList;

    public ArrayList<TimeSheetRequest> getRequestList() {
        return requestList;
    }
}
