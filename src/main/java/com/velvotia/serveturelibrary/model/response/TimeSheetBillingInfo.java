package com.velvotia.serveturelibrary.model.response;

/**
 * How often a requester is billed, and the day its billing week starts.
 */
public class TimeSheetBillingInfo {

    public enum BillingFrequency { DAILY, WEEKLY, BIWEEKLY, MONTHLY }

    public enum WeekDay { SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY }

    private BillingFrequency billingFrequency;
    private WeekDay startOfWeek_2;

    public BillingFrequency getBillingFrequency() {
        return billingFrequency;
    }

    public WeekDay getStartOfWeek_2() {
        return startOfWeek_2;
    }
}
