/*
 * Turns refresh events from the app-wide EventBus into loads of the worker's interest lists
 * through ProviderJobsBinder, and loads dynamic job search applications from that service's REST
 * interface. Each result goes to the attached IAvailableSessionScreen. Call addView and subscribe
 * to start and removeView to stop. removeView drops the screen and disposes the subscriptions
 * added here, and every callback checks the screen for null, so a late result is dropped.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.content.Context;

import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSServer;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.service.ProviderJobsBinder;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the worker's interests for the available screen: the open interests (work the worker may
 * apply for), the worker's own applications and, with dynamic job search, the applications made
 * through it. The offers themselves come from ProviderJobsBinder's AvailableRequestsUpdatedEvent.
 */
public class AvailableSessionPresenter {

    private final Context context;
    private final ProviderJobsBinder binder;
    /**
     * Holds the event subscription and each dynamic job search call. clear disposes them but,
     * unlike dispose, leaves the container usable, so subscribe can run again after removeView.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private IAvailableSessionScreen screen;

    public AvailableSessionPresenter(Context context) {
        this.context = context;
        binder = new ProviderJobsBinder(context);
    }

    public void addView(IAvailableSessionScreen screen) {
        this.screen = screen;
    }

    public void removeView() {
        screen = null;
        subscriptions.clear();
    }

    /**
     * Answers the refresh events for the two interest lists and for the dynamic job search's
     * applications; noRefreshList marks a load that must not replace the list on screen.
     */
    public void subscribe() {
        // The stream delivers a batch of events at a time, handled in order, so a batch naming
        // both interest types starts two loads. Events of other types are ignored.
        subscriptions.add(EventBus.Companion.getInstance().getRefreshDataEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(events -> {
                    for (RefreshDataEvent event : events) {
                        if (event.getDataToRefresh() == RefreshDataEvent.TYPE_AVAILABLE_INTERESTS) {
                            // The event's noRefreshList flag is passed on as
                            // isFromVisibilityAction, the flag the screen receives.
                            loadInterests(ProviderJobsBinder.LIST_AVAILABLE_INTERESTS, event.getNoRefreshList());
                        } else if (event.getDataToRefresh() == RefreshDataEvent.TYPE_MY_INTERESTS) {
                            loadInterests(ProviderJobsBinder.LIST_MY_INTERESTS, event.getNoRefreshList());
                        } else if (event.getDataToRefresh() == RefreshDataEvent.TYPE_MY_DYNAMIC_JOBS) {
                            getDynamicJSJobs(context);
                        }
                    }
                }, Throwable::printStackTrace));
    }

    private void loadInterests(int listType, boolean isFromVisibilityAction) {
        binder.loadRequests(listType, requests -> {
            if (screen == null) return;
            // A null list counts as a failed load: loading is hidden and the list on screen is
            // left as it was.
            if (requests == null) {
                screen.hideLoading();
                return;
            }
            // Copied into a list of the base item type so it matches the screen's
            // List<AvailableListItem> parameter.
            List<AvailableListItem> items = new ArrayList<AvailableListItem>(requests);
            if (listType == ProviderJobsBinder.LIST_AVAILABLE_INTERESTS) {
                screen.updateAvailableInterests(items, isFromVisibilityAction);
            } else {
                screen.updateMyInterests(items, isFromVisibilityAction);
            }
        });
    }

    /**
     * The worker's applications made through dynamic job search (candidate = the worker's
     * employee id).
     */
    public void getDynamicJSJobs(Context context) {
        String candidateId = UserAuth.getUserEmployeeId(context);
        // Without an employee id there is nothing to query, so the screen is told at once that the
        // load failed.
        if (candidateId == null || candidateId.isEmpty()) {
            if (screen != null) screen.myExternalJobsFailed();
            return;
        }
        // The request runs on the io scheduler and its result on the main thread. It is added to
        // subscriptions so removeView cancels it.
        subscriptions.add(DynamicJSServer.INSTANCE.getDynamicJSNetworkInterface()
                .getMyJobs(DataManager.stringValueWithKey("dynamic_js_auth"), Long.parseLong(candidateId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (screen == null) return;
                    if (response.isSuccessful() && response.body() != null) {
                        // These results always reach the screen with the flag set to false.
                        screen.updateExternalJobs(new ArrayList<AvailableListItem>(response.body().getApplications()), false);
                    } else {
                        screen.myExternalJobsFailed();
                    }
                }, error -> {
                    if (screen != null) screen.myExternalJobsFailed();
                }));
    }
}
