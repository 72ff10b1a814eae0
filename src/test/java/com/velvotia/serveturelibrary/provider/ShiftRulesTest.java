/*
 * Checks two static rules of ProviderJobsBinder on requests parsed from JSON. inList decides, from
 * the status type and the is_applied flag, which of the worker's lists a request belongs to.
 * groupByJob folds requests of one job order into Job items for the offers list.
 */
package com.velvotia.serveturelibrary.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.service.ProviderJobsBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Rules of a worker's requests: which list a request belongs to, and job grouping of offers.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftRulesTest {

    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    static Request request(String json) {
        return GSON.fromJson(json, Request.class);
    }

    @Test
    public void requestsFallIntoTheWorkersListsByStatus() {
        // Status types 4 and 3 both count as available and type 2 as a session; type 8 is split by
        // is_applied.
        Request offered = request("{\"request_id\":1,\"status\":{\"type\":4}}");
        Request awaiting = request("{\"request_id\":2,\"status\":{\"type\":3}}");
        Request hired = request("{\"request_id\":3,\"status\":{\"type\":2}}");
        Request interest = request("{\"request_id\":4,\"status\":{\"type\":8}}");
        Request applied = request("{\"request_id\":5,\"status\":{\"type\":8},\"is_applied\":true}");

        assertTrue(ProviderJobsBinder.inList(offered, ProviderJobsBinder.LIST_AVAILABLE));
        assertTrue(ProviderJobsBinder.inList(awaiting, ProviderJobsBinder.LIST_AVAILABLE));
        assertFalse(ProviderJobsBinder.inList(offered, ProviderJobsBinder.LIST_SESSIONS));
        assertTrue(ProviderJobsBinder.inList(hired, ProviderJobsBinder.LIST_SESSIONS));
        // Type 8 without is_applied stays among the available interests and is not in the worker's
        // own interests.
        assertTrue(ProviderJobsBinder.inList(interest, ProviderJobsBinder.LIST_AVAILABLE_INTERESTS));
        assertFalse(ProviderJobsBinder.inList(interest, ProviderJobsBinder.LIST_MY_INTERESTS));
        // The same type with is_applied true moves to the worker's interests and is still not a
        // session.
        assertTrue(ProviderJobsBinder.inList(applied, ProviderJobsBinder.LIST_MY_INTERESTS));
        assertFalse(ProviderJobsBinder.inList(applied, ProviderJobsBinder.LIST_SESSIONS));
    }

    @Test
    public void shiftsOfOneJobOrderAreOfferedAsOneJob() {
        // Requests 1 and 3 share job_id 9 and job_instance 1, request 4 shares the job id but not
        // the instance, and request 2 has neither.
        List<AvailableListItem> items = ProviderJobsBinder.groupByJob(Arrays.asList(
                request("{\"request_id\":1,\"job_id\":9,\"job_instance\":1}"),
                request("{\"request_id\":2}"),
                request("{\"request_id\":3,\"job_id\":9,\"job_instance\":1}"),
                request("{\"request_id\":4,\"job_id\":9,\"job_instance\":2}")));

        // Three items result. A Job of requests 1 and 3 takes the place where request 1 stood,
        // request 2 stays a plain item, and a Job holds only request 4, so grouping keys on job id
        // together with instance and keeps first-seen order.
        assertEquals(3, items.size());
        assertEquals(2, ((Job) items.get(0)).getRequestNumber());
        // Members keep their input order, so the group's second request is request 3.
        assertEquals(3, ((Job) items.get(0)).getAllRequest().get(1).getRequestId());
        assertEquals(2, items.get(1).getRequest().getRequestId());
        assertFalse(items.get(1) instanceof Job);
        assertEquals(1, ((Job) items.get(2)).getRequestNumber());
    }
}
