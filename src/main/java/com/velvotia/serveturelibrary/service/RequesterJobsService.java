/*
 * Keeps a static list of the requester's requests in step with EventBus events while the service
 * lives. onCreate subscribes to five streams on the main thread. Refreshes fetch details from the
 * server and replace the stored request, creations add a request and cancellations remove one. A
 * submitted review is sent to the server and then triggers a refresh of that request, which loops
 * back into the refresh handler. All subscriptions are held in one CompositeDisposable that is
 * cleared in onDestroy.
 */
package com.velvotia.serveturelibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshRequestEvent;
import com.velvotia.serveturelibrary.eventBus.RequestCreatedEvent;
import com.velvotia.serveturelibrary.eventBus.SubmitReviewEvent;
import com.velvotia.serveturelibrary.eventBus.requester.JobOrderCancelledEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestCancelEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.ServerModelRequest;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the requester's requests fresh while a screen is bound: a RefreshRequestEvent fetches the
 * request's details and posts them as a RequestUpdateEvent; created, cancelled and reviewed
 * requests are taken into the list or sent to the server.
 */
public class RequesterJobsService extends Service {
    /**
     * The list is static, so it outlives any one instance of the service; getRequests hands out
     * this list itself.
     */
    private static final List<Request> requests = new ArrayList<>();

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * A plain Binder with no methods: binding only keeps the service, and so its subscriptions,
     * alive while a screen is bound.
     */
    private final IBinder binder = new Binder();

    public static List<Request> getRequests() {
        return requests;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus bus = EventBus.Companion.getInstance();
        subscriptions.add(bus.getRefreshRequestEvent().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshRequest, Throwable::printStackTrace));
        subscriptions.add(bus.getRequestCreatedEvent().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestCreated, Throwable::printStackTrace));
        subscriptions.add(bus.getCancelRequestEvent().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestCancelled, Throwable::printStackTrace));
        subscriptions.add(bus.getJobOrderCancelledEvent().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onJobOrderCancelled, Throwable::printStackTrace));
        subscriptions.add(bus.getSubmitReviewEvent().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSubmitReview, Throwable::printStackTrace));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // clear() disposes every subscription, including review submissions still under way.
        subscriptions.clear();
        super.onDestroy();
    }

    private void onRefreshRequest(RefreshRequestEvent event) {
        HashMap<String, Integer> data = new HashMap<>();
        data.put("request_id", event.getRequestId());
        Server.getInstance().getRequestDetails(UserAuth.getAuthToken(this), data).enqueue(new Callback<ServerModelRequest>() {
            @Override
            public void onResponse(Call<ServerModelRequest> call, Response<ServerModelRequest> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Request request = response.body().createRequest();
                    // Removing before adding replaces any stored copy, so a request appears once
                    // and moves to the end of the list.
                    removeRequest(request.getRequestId());
                    requests.add(request);
                    EventBus.Companion.getInstance().putRequestUpdateEvent(new RequestUpdateEvent(request));
                }
            }

            @Override
            public void onFailure(Call<ServerModelRequest> call, Throwable t) {
                // A failed fetch is only logged: the stored request stays and no event is posted.
                t.printStackTrace();
            }
        });
    }

    private void onRequestCreated(RequestCreatedEvent event) {
        // This is the same replace step as a refresh, so creating a request twice keeps one entry.
        removeRequest(event.getRequest().getRequestId());
        requests.add(event.getRequest());
    }

    private void onRequestCancelled(RequestCancelEvent event) {
        removeRequest(event.getRequest().getRequestId());
    }

    private void onJobOrderCancelled(JobOrderCancelledEvent event) {
        // Only the request with the event's id is removed.
        removeRequest(event.getRequestId());
    }

    /**
     * Sends the review's completion, then refreshes the request so its screen shows it reviewed.
     */
    private void onSubmitReview(SubmitReviewEvent event) {
        // The completion is sent on the io scheduler and its result is handled on the main thread.
        // Only success posts the RefreshRequestEvent; an error is just logged.
        subscriptions.add(Server.getInstance()
                .completeServiceRequest(UserAuth.getAuthToken(this), event.getCompletion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> EventBus.Companion.getInstance().putRefreshRequestEvent(
                        new RefreshRequestEvent(event.getCompletion().getRequestId())),
                        Throwable::printStackTrace));
    }

    private static void removeRequest(int requestId) {
        // The loop walks backwards so that removing at i does not shift an unvisited element into
        // i. Every entry with the id is removed, and none if there is no match.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getRequestId() == requestId) {
                requests.remove(i);
            }
        }
    }
}
