package com.velvotia.serveturelibrary.model.response;

/**
 * How often a requester is billed, and the day its billing week starts (daily from Sunday when
 * the answer leaves them out).
 */
public class TimeSheetBillingInfo {

    public enum BillingFrequency { DAILY, WEEKLY, BIWEEKLY, MONTHLY }

    public enum WeekDay { SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY }

    private BillingFrequency billingFrequency = BillingFrequency.DAILY;
    private WeekDay startOfWeek_2 = WeekDay.SUNDAY;

    public BillingFrequency getBillingFrequency() {
        return billingFrequency;
    }

    public WeekDay getStartOfWeek_2() {
        return startOfWeek_2;
    }
}
