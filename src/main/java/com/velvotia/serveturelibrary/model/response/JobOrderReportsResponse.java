package com.velvotia.serveturelibrary.model.response;

import com.velvotia.serveturelibrary.model.requester.job.JobOrderReports;

import java.util.List;

/**
 * One page of the requester's job-order reports and how many there are in all.
 */
public class JobOrderReportsResponse extends BaseResponse {
    private List<JobOrderReports> jobOrderReports;
    private Integer totalCount;

    public List<JobOrderReports> getJobOrderReports() {
        return jobOrderReports;
    }

    public Integer getTotalCount() {
        return totalCount;
    }
}
