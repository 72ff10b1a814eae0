/*
 * Runs MainJobsPresenter against the local backend as the seeded requester and checks the job
 * order reports it hands to a recording screen. A job order is first scheduled through Server so
 * that a known report exists. The presenter is then asked for reports ending after an as-of date,
 * first with no order, then with an earlier date and an order by start date. RequesterSession
 * makes Rx work run on the calling thread, so each getJobs call has reported to the screen by the
 * time it returns.
 */
package com.velvotia.serveturelibrary.requester.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.requester.job.JobOrderReports;
import com.velvotia.serveturelibrary.model.serverRequest.JobOrderReportOrder;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestSubmission;
import com.velvotia.serveturelibrary.requester.RequesterSession;
import com.velvotia.serveturelibrary.requester.screen.MainJobsScreen;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.UserAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainJobsPresenterTest {

    /**
     * Fake screen: a call with increasePage false replaces what was shown, true appends a page,
     * and the last field id and total count are kept.
     */
    static class Reports implements MainJobsScreen {
        final List<JobOrderReports> shown = new ArrayList<>();
        int fieldId;
        Integer total;

        @Override
        public void loadData(List<JobOrderReports> data, int fieldId, LocalDateTime asOfDate, boolean increasePage, Integer totalCount) {
            if (!increasePage) shown.clear();
            shown.addAll(data);
            this.fieldId = fieldId;
            total = totalCount;
        }

        @Override public void showLoading() { }
        @Override public void hideLoading() { }
    }

    @Test
    public void reportsEndAfterTheDateAndFollowTheChosenOrder() {
        RequesterSession.signIn(RuntimeEnvironment.getApplication());
        JsonObject start = new JsonObject();
        start.addProperty("name", "start_date");
        start.addProperty("value_text", "2027-03-01");
        JsonObject workers = new JsonObject();
        workers.addProperty("name", "number_of_workers");
        workers.addProperty("value_count", 3);
        // A when type 3 submission with a start date and three workers creates a job order whose
        // report the first query should find.
        Server.getInstance().scheduleJob(UserAuth.getAuthToken(RuntimeEnvironment.getApplication()),
                new ServiceRequestSubmission(3, Arrays.asList(start, workers))).blockingFirst();
        Reports screen = new Reports();
        MainJobsPresenter presenter = new MainJobsPresenter(RuntimeEnvironment.getApplication(), screen);

        // The seeded job order ended on 2026-12-11.
        presenter.getJobs(LocalDateTime.of(2026, 12, 20, 0, 0), null, false);
        // With no order passed, the presenter reports field id 5.
        assertEquals(5, screen.fieldId);
        // Seeded order 900 ended before the as-of date and is left out.
        assertTrue(screen.shown.stream().noneMatch(report -> report.getJobOrderId() == 900));
        // The new order is found by its start date, and get() fails the test if it is missing.
        JobOrderReports created = screen.shown.stream().filter(report -> "2027-03-01".equals(report.getJobStartDate())).findFirst().get();
        assertEquals(Integer.valueOf(3), created.getTotalWorkerCount());
        // Three workers were asked for and none is assigned yet.
        assertEquals(Integer.valueOf(0), created.getCurrentWorkerCount());

        // The presenter's stored as-of date, order and page are set to match the arguments of the
        // call below, starting from page 1.
        presenter.setLocalAsOfDateTime(LocalDateTime.of(2026, 12, 1, 0, 0));
        JobOrderReportOrder byStartDate = new JobOrderReportOrder(true, 2);
        presenter.setLocalOrderBy(byStartDate);
        presenter.setPageNumber(1);
        presenter.getJobs(LocalDateTime.of(2026, 12, 1, 0, 0), byStartDate, false);
        // The chosen order sorts by field 2, and the screen receives that field back.
        assertEquals(2, screen.fieldId);
        // With the earlier date order 900 is included and comes first by start date.
        assertEquals(Integer.valueOf(900), screen.shown.get(0).getJobOrderId());
        // The total count equals the rows shown, so every report arrived in this one page.
        assertEquals(screen.total.intValue(), screen.shown.size());
        for (int i = 1; i < screen.shown.size(); i++) {
            // Start dates are text in year-month-day form, so string comparison follows date
            // order; no date may come before the one above it.
            assertFalse(screen.shown.get(i).getJobStartDate().compareTo(screen.shown.get(i - 1).getJobStartDate()) < 0);
        }
    }
}
