package com.velvotia.serveturelibrary.model.prism;

/**
 * Pay and hours query: the pay-period type and the first and last day, as yyyy-MM-dd.
 */
public class PrismParams {
    private String periodType;
    private String fromDate;
    private String toDate;

    public PrismParams(String periodType, String fromDate, String toDate) {
        this.periodType = periodType;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }
}
