/*
 * Wraps the worker's job calls to the backend and spreads their results. Each action builds a map
 * body, sends it with the current auth token, and on success afterChange reloads the sessions, the
 * offered work and, where a request id is given, that request's details. Each reload stores its
 * result in ProviderJobsService's static fields and posts an EventBus event, while the screen's
 * own callback is posted to the main thread. Lists come from one fetch of all the worker's
 * requests, which inList then splits on the device. Cancellations make no server call and only
 * prune the stored sessions.
 */
package com.velvotia.serveturelibrary.service;

import android.content.Context;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.provider.AddRequestToCalendarEvent;
import com.velvotia.serveturelibrary.eventBus.provider.AvailableRequestsUpdatedEvent;
import com.velvotia.serveturelibrary.eventBus.provider.DeletePreShiftRemindersEvent;
import com.velvotia.serveturelibrary.eventBus.provider.JobOrderCancelledProviderEvent;
import com.velvotia.serveturelibrary.eventBus.provider.RequestUnavailableEvent;
import com.velvotia.serveturelibrary.eventBus.provider.SessionsUpdatedEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.ServerModelRequest;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.serverRequest.SubmitBreakRequest;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.server.ServerInterface;
import com.velvotia.serveturelibrary.server.callback.VelvotiaApiCallback;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The worker's jobs actions against the backend: loading the sessions and the offered work, and a
 * shift's accept, decline, check in, end and cancel. Results go to the callback and, as events, to
 * every screen showing jobs.
 */
public class ProviderJobsBinder extends Binder {

    /** The worker's lists. */
    public static final int LIST_AVAILABLE = 1;
    /**
     * These are the values for loadRequests and inList. LIST_SESSIONS is matched by the default
     * branch of inList, as is any other number.
     */
    public static final int LIST_SESSIONS = 2;
    public static final int LIST_AVAILABLE_INTERESTS = 3;
    public static final int LIST_MY_INTERESTS = 4;

    private final Context context;
    /** Callbacks reach the screens on the main thread. */
    private final Handler main = new Handler(Looper.getMainLooper());

    public ProviderJobsBinder(Context context) {
        // The application context is kept so that a binder outliving the service or screen that
        // made it does not hold on to that component. It is only used to read the auth token.
        this.context = context.getApplicationContext();
    }

    /**
     * The token is read again on each call, so a token stored after the binder was made is used
     * for the next request.
     */
    private String token() {
        return UserAuth.getAuthToken(context);
    }

    /**
     * Returns the stored list itself, which is null until the first sessions load succeeds.
     */
    public List<Request> getSessions() {
        return ProviderJobsService.getAllSessions();
    }

    /**
     * Receives one list of the worker's requests; null when it could not be loaded.
     */
    public interface ListCallback {
        void onLoaded(List<Request> requests);
    }

    /**
     * Which list a request of the worker belongs to, by status: offers are awaiting the worker's
     * answer or open (3, 4), interests (8, 9) are open for applying or applied for, the rest are
     * the worker's sessions.
     */
    public static boolean inList(Request request, int listType) {
        // Example: a request of status 8 that isApplied goes to LIST_MY_INTERESTS only, while
        // status 5 fits LIST_SESSIONS and fails the three other lists. A status outside 3, 4, 8
        // and 9 lands in the sessions for any list type other than 1, 3 and 4.
        int status = request.getStatusType();
        switch (listType) {
            case LIST_AVAILABLE:
                return status == 3 || status == 4;
            case LIST_AVAILABLE_INTERESTS:
                return (status == 8 || status == 9) && !request.isApplied();
            case LIST_MY_INTERESTS:
                return (status == 8 || status == 9) && request.isApplied();
            default:
                return status != 3 && status != 4 && status != 8 && status != 9;
        }
    }

    public void loadRequests(int listType, ListCallback callback) {
        // Fetches every request of the worker with no query parameters and filters on the device,
        // so each list type costs one full download.
        Server.getInstance().getRequests(token(), new HashMap<>()).enqueue(new Callback<ServerInterface.RequestListResponse>() {
            @Override
            public void onResponse(Call<ServerInterface.RequestListResponse> call, Response<ServerInterface.RequestListResponse> response) {
                // A failed HTTP status, a missing body or a missing list all report null rather
                // than an empty list, so callers can tell a failed load from an empty one.
                if (!response.isSuccessful() || response.body() == null || response.body().requestList == null) {
                    main.post(() -> callback.onLoaded(null));
                    return;
                }
                List<Request> requests = new ArrayList<>();
                for (Request request : response.body().requestList) {
                    if (inList(request, listType)) requests.add(request);
                }
                // Posting to the main Handler means the callers, including the refresh methods
                // that write ProviderJobsService's static lists, run on the main thread.
                main.post(() -> callback.onLoaded(requests));
            }

            @Override
            public void onFailure(Call<ServerInterface.RequestListResponse> call, Throwable t) {
                main.post(() -> callback.onLoaded(null));
            }
        });
    }

    public void refreshSessions() {
        refreshSessions(0);
    }

    /**
     * calendarRequestId: a just accepted shift, offered to the calendar once loaded (0: none).
     */
    private void refreshSessions(int calendarRequestId) {
        loadRequests(LIST_SESSIONS, requests -> {
            // On failure nothing is stored or posted, so screens keep the last loaded sessions.
            if (requests == null) return;
            ProviderJobsService.setSessions(requests);
            EventBus.Companion.getInstance().putSessionUpdatedEvent(new SessionsUpdatedEvent(requests));
            for (Request request : requests) {
                // Each session whose id equals calendarRequestId gets an
                // AddRequestToCalendarEvent. It is posted after the sessions event, so the shift
                // is already in the stored list.
                if (request.getRequestId() == calendarRequestId)
                    EventBus.Companion.getInstance().putAddRequestToCalendarEvent(new AddRequestToCalendarEvent(request));
            }
        });
    }

    public void refreshAvailableRequests() {
        loadRequests(LIST_AVAILABLE, requests -> {
            if (requests == null) return;
            // Offered requests are grouped before storing, so the stored list and the event hold
            // Job and Request items, not only bare requests.
            List<AvailableListItem> items = groupByJob(requests);
            ProviderJobsService.setAvailableRequests(items);
            EventBus.Companion.getInstance().putAvailableRequestsUpdatedEvent(new AvailableRequestsUpdatedEvent(items));
        });
    }

    /**
     * Requests of a job order (same job and instance) become one Job item, at the place of the
     * first of them; a request of no job stays on its own.
     */
    public static List<AvailableListItem> groupByJob(List<Request> requests) {
        Map<String, Job> jobs = new HashMap<>();
        List<AvailableListItem> items = new ArrayList<>();
        for (Request request : requests) {
            if (!request.isJob()) {
                items.add(request);
                continue;
            }
            // Example: requests A (job 5, instance 1), B (no job), C (job 5, instance 1) and D
            // (job 5, instance 2) give [Job of A and C, B, Job of D]. The key joins both ids, so
            // instances of one job stay apart.
            String key = request.getJobId() + "/" + request.getJobInstanceId();
            Job job = jobs.get(key);
            if (job == null) {
                job = new Job(request);
                jobs.put(key, job);
                items.add(job);
            } else {
                job.appendRequest(request);
            }
        }
        return items;
    }

    /**
     * Loads the request again and posts it (RequestUpdateEvent); a request the worker can no
     * longer see posts RequestUnavailableEvent.
     */
    public void refreshRequestDetails(int requestId) {
        // The request id is wrapped by ModelUtil.getMapBody. An error status or a missing body is
        // handled like a network failure: both post RequestUnavailableEvent with the best message
        // found.
        Server.getInstance().getRequestDetails(token(), ModelUtil.getMapBody(requestId)).enqueue(new Callback<ServerModelRequest>() {
            @Override
            public void onResponse(Call<ServerModelRequest> call, Response<ServerModelRequest> response) {
                if (response.isSuccessful() && response.body() != null) {
                    EventBus.Companion.getInstance().putRequestUpdateEvent(new RequestUpdateEvent(response.body().createRequest()));
                } else {
                    EventBus.Companion.getInstance().putRequestUnavailableEvent(new RequestUnavailableEvent(errorMessage(response)));
                }
            }

            @Override
            public void onFailure(Call<ServerModelRequest> call, Throwable t) {
                EventBus.Companion.getInstance().putRequestUnavailableEvent(new RequestUnavailableEvent(t.getMessage()));
            }
        });
    }

    /**
     * eta: minutes until arrival for an on-demand shift, -1 for a scheduled one.
     */
    public void acceptJob(int requestId, int eta, VelvotiaApiCallback callback) {
        Map<String, Integer> body = new HashMap<>();
        body.put("request_id", requestId);
        body.put("eta", eta);
        // Passing accepted as true makes the following session reload offer this shift to the
        // calendar.
        Server.getInstance().acceptRequest(token(), body).enqueue(afterChange(requestId, callback, true));
    }

    /**
     * reasonId and attributeId 0: declined without a reason.
     */
    public void declineJob(int requestId, int reasonId, int attributeId, VelvotiaApiCallback callback) {
        Map<String, Integer> body = new HashMap<>();
        body.put("request_id", requestId);
        body.put("reason", reasonId);
        body.put("attrib_id", attributeId);
        // Passing 0 as the request id skips the detail reload in afterChange, while both lists are
        // still reloaded.
        Server.getInstance().declineRequest(token(), body).enqueue(afterChange(0, callback, false));
    }

    public void checkIn(int requestId, Location location, VelvotiaApiCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("request_id", requestId);
        // Without a location the body simply has no location key.
        putLocation(body, location);
        Server.getInstance().checkIn(token(), body).enqueue(afterChange(requestId, callback, false));
    }

    public void endJob(int requestId, List resolvedAttributes, List<JsonObject> dynamicFields, String checkIn, String checkOut,
                       Location location, List<SubmitBreakRequest> breaks, VelvotiaApiCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("request_id", requestId);
        body.put("resolved_attributes", resolvedAttributes);
        body.put("dynamic_fields", dynamicFields);
        body.put("checkin_datetime", checkIn);
        body.put("checkout_datetime", checkOut);
        // The breaks key is sent only when there is at least one break; a null or empty list
        // leaves it out.
        if (breaks != null && !breaks.isEmpty()) body.put("breaks", breaks);
        putLocation(body, location);
        Server.getInstance().checkOut(token(), body).enqueue(afterChange(requestId, callback, false));
    }

    /**
     * The request was taken away (cancelled): it leaves the sessions and its reminders go.
     */
    public void cancelRequest(int requestId) {
        // Works on the stored sessions only and makes no server call. If the sessions were never
        // loaded, nothing is removed and no event is posted.
        List<Request> removed = removeSessions(request -> request.getRequestId() == requestId);
        if (!removed.isEmpty()) EventBus.Companion.getInstance().putDeletePreShiftRemindersEvent(new DeletePreShiftRemindersEvent(removed));
    }

    /**
     * The job order was cancelled: its sessions leave the list.
     */
    public void onJobOrderCancelled(int orderId) {
        // Sessions are matched by their job instance id against the order id.
        List<Request> removed = removeSessions(request -> request.getJobInstanceId() == orderId);
        // This event is posted even when no session matched, so listeners hear of the cancelled
        // order either way. Reminders are deleted only for removed sessions.
        EventBus.Companion.getInstance().putJobOrderCancelledProviderEvent(new JobOrderCancelledProviderEvent(removed));
        if (!removed.isEmpty()) EventBus.Companion.getInstance().putDeletePreShiftRemindersEvent(new DeletePreShiftRemindersEvent(removed));
    }

    private interface RequestFilter {
        boolean matches(Request request);
    }

    private List<Request> removeSessions(RequestFilter filter) {
        List<Request> sessions = ProviderJobsService.getAllSessions();
        // Before the first load there is nothing to prune. Returning an empty list lets callers
        // skip their reminder event.
        if (sessions == null) return Collections.emptyList();
        List<Request> kept = new ArrayList<>();
        List<Request> removed = new ArrayList<>();
        for (Request request : sessions) {
            (filter.matches(request) ? removed : kept).add(request);
        }
        // A new list replaces the stored one, so a list handed out earlier by getAllSessions keeps
        // its old contents.
        ProviderJobsService.setSessions(kept);
        EventBus.Companion.getInstance().putSessionUpdatedEvent(new SessionsUpdatedEvent(kept));
        return removed;
    }

    private static void putLocation(Map<String, Object> body, Location location) {
        if (location != null) {
            // The position is sent as a nested object under location, holding latitude and
            // longitude.
            Map<String, Double> position = new HashMap<>();
            position.put("latitude", location.getLatitude());
            position.put("longitude", location.getLongitude());
            body.put("location", position);
        }
    }

    /**
     * After a change the lists are loaded again and, for a request still shown, its details;
     * an accepted shift is also offered to the calendar.
     */
    private Callback<BaseResponse> afterChange(int requestId, VelvotiaApiCallback callback, boolean accepted) {
        return new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // A non-2xx status goes to onError with the server's message, and no list is
                // reloaded.
                if (!response.isSuccessful()) {
                    String message = errorMessage(response);
                    main.post(() -> callback.onError(message));
                    return;
                }
                // The reloads run asynchronously, so onSuccess is posted before their results
                // arrive. Screens get the fresh data through the events, not through this
                // callback.
                refreshSessions(accepted ? requestId : 0);
                refreshAvailableRequests();
                // A requestId of 0, as decline passes, skips this step.
                if (requestId > 0) refreshRequestDetails(requestId);
                main.post(callback::onSuccess);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // A network failure reports the throwable's message, which may be null.
                main.post(() -> callback.onError(t.getMessage()));
            }
        };
    }

    private static String errorMessage(Response<?> response) {
        try {
            if (response.errorBody() != null) {
                // Reads the message field of a JSON error body, so an error body of
                // {"message":"X"} gives "X". A body that is not a JSON object, has no message or
                // cannot be read falls back to the HTTP reason phrase from response.message().
                JsonObject error = com.google.gson.JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
                if (error.has("message")) return error.get("message").getAsString();
            }
        } catch (Exception ignored) {
        }
        return response.message();
    }
}
