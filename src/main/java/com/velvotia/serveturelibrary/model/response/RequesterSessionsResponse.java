package com.velvotia.serveturelibrary.model.response;

import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * One page of the requester's sessions and how many there are in all.
 */
public class RequesterSessionsResponse extends BaseResponse {
    private List<Request> requestList;
    private Integer totalCount;

    public List<Request> getRequestList() {
        return requestList;
    }

    public Integer getTotalCount() {
        return totalCount;
    }
}
