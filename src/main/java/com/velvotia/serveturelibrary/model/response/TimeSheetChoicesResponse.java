package com.velvotia.serveturelibrary.model.response;

import java.util.ArrayList;

/**
 * Answer of getTimeSheetChoices: the billing settings and the job orders to verify.
 */
public class TimeSheetChoicesResponse extends BaseResponse {

    private TimeSheetBillingInfo billingInfo;
    private ArrayList<TimeSheetOrderInfo> orderInfo;

    public TimeSheetBillingInfo getBillingInfo() {
        return billingInfo;
    }

    public ArrayList<TimeSheetOrderInfo> getOrderInfo() {
        return orderInfo;
    }
}
