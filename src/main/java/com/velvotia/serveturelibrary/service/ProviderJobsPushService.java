/*
 * Service that screens bind to for a shared ProviderJobsBinder. On creation it makes the binder,
 * subscribes to RefreshDataEvent batches on the main thread and loads the sessions once. onDestroy
 * ends the subscription, so refresh events stop reaching the binder once the service is gone.
 */
package com.velvotia.serveturelibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Bound by the worker's screens while they show jobs: hands them a ProviderJobsBinder, loads the
 * sessions when created and answers the refresh events for the offered work and the sessions.
 */
public class ProviderJobsPushService extends Service {

    private ProviderJobsBinder binder;
    private Disposable refreshSubscription;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new ProviderJobsBinder(this);
        refreshSubscription = EventBus.Companion.getInstance().getRefreshDataEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(events -> {
                    // Each event of a batch is handled: TYPE_AVAILABLE reloads the offered work,
                    // TYPE_MY_SESSIONS or -1 reloads the sessions, and any other value is ignored.
                    for (RefreshDataEvent event : events) {
                        if (event.getDataToRefresh() == RefreshDataEvent.TYPE_AVAILABLE) {
                            binder.refreshAvailableRequests();
                        } else if (event.getDataToRefresh() == RefreshDataEvent.TYPE_MY_SESSIONS || event.getDataToRefresh() == -1) {
                            binder.refreshSessions();
                        }
                    }
                }, Throwable::printStackTrace);
        binder.refreshSessions();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance.
        return binder;
    }

    @Override
    public void onDestroy() {
        refreshSubscription.dispose();
        super.onDestroy();
    }
}
