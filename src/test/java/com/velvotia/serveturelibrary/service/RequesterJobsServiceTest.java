/*
 * Drives RequesterJobsService entirely through EventBus. A refresh event yields a
 * RequestUpdateEvent and adds the request to the static getRequests list. A review submission
 * yields an update with status 5, and a cancellation removes the request. After destroy, a refresh
 * yields nothing. Updates go into a blocking queue because they may arrive after the put call
 * returns.
 */
package com.velvotia.serveturelibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshRequestEvent;
import com.velvotia.serveturelibrary.eventBus.SubmitReviewEvent;
import com.velvotia.serveturelibrary.eventBus.requester.JobOrderCancelledEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;
import com.velvotia.serveturelibrary.requester.RequesterSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class RequesterJobsServiceTest {

    /**
     * Linear scan of the service's static request list; true if any entry has the id.
     */
    private static boolean holds(int requestId) {
        for (Request request : RequesterJobsService.getRequests()) {
            if (request.getRequestId() == requestId) return true;
        }
        return false;
    }

    @Test
    public void refreshesRequestsAndSendsReviewsWhileBound() throws Exception {
        // Signed in before the service is created, so its calls carry a session.
        RequesterSession.signIn(RuntimeEnvironment.getApplication());
        // create() runs onCreate only; the service is never started or bound, yet it reacts to
        // events until destroy().
        ServiceController<RequesterJobsService> service = Robolectric.buildService(RequesterJobsService.class).create();
        LinkedBlockingQueue<RequestUpdateEvent> updates = new LinkedBlockingQueue<>();
        // Every update goes into the queue; the subscription is disposed at the end so it does not
        // outlive the test.
        Disposable listening = EventBus.Companion.getInstance().getRequestUpdateEvent().subscribe(updates::add);

        EventBus.Companion.getInstance().putRefreshRequestEvent(new RefreshRequestEvent(1001));
        // Waits up to ten seconds for the refreshed request.
        RequestUpdateEvent update = updates.poll(10, TimeUnit.SECONDS);
        assertEquals(1001, update.getRequest().getRequestId());
        // Status is 4 before the review and 5 after it.
        assertEquals(4, update.getRequest().getStatusType());
        assertTrue(holds(1001));

        ServiceRequestCompletion completion = new ServiceRequestCompletion();
        // Marks the completion as complete before it is attached to request 1001.
        completion.setComplete();
        completion.setRequestId(1001);
        EventBus.Companion.getInstance().putSubmitReviewEvent(new SubmitReviewEvent(completion));
        update = updates.poll(10, TimeUnit.SECONDS);
        assertEquals(5, update.getRequest().getStatusType());

        EventBus.Companion.getInstance().putJobOrderCancelledEvent(new JobOrderCancelledEvent(1001, 0));
        // Checked without waiting, so the removal must happen while the cancel event is being put.
        assertFalse(holds(1001));

        service.destroy();
        EventBus.Companion.getInstance().putRefreshRequestEvent(new RefreshRequestEvent(1001));
        // After destroy a one-second wait yields null, meaning no update was produced.
        assertEquals(null, updates.poll(1, TimeUnit.SECONDS));
        listening.dispose();
    }
}
