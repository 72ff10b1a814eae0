/*
 * Holds one row of the time sheet choices. jobId and jobInstance are boxed, so an absent value
 * reads as null rather than 0, while displayOrder and totalCount default to 0. Only the start
 * date, end date and time period have setters, so they are the only fields that can change after
 * the object is read.
 */
package com.velvotia.serveturelibrary.model.response;

/**
 * A choice of the time sheet screen: a job order with its shift counts, or a time period.
 */
public class TimeSheetOrderInfo {

    private String startDate;
    private String endDate;
    private String timePeriod;
    private String jobName;
    private int displayOrder;
    private int totalCount;
    private Integer jobId;
    private Integer jobInstance;

    public TimeSheetOrderInfo() {
    }

    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getTimePeriod() { return timePeriod; }
    public void setTimePeriod(String timePeriod) { this.timePeriod = timePeriod; }
    public String getJobName() { return jobName; }
    public int getDisplayOrder() { return displayOrder; }
    public int getTotalCount() { return totalCount; }
    public Integer getJobId() { return jobId; }
    public Integer getJobInstance() { return jobInstance; }
}
