/*
 * Hosts a SessionsCalendarFragment and acts as its callback. It feeds the fragment every sessions
 * update published on the EventBus singleton and records which requests the calendar asks to open,
 * so tests can drive the calendar through events and check what it opened.
 */
package com.velvotia.serveturelibrary.provider;

import android.os.Bundle;

import com.velvotia.serveturelibrary.accessories.FrameworkBaseActivity;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.presenter.IProviderSessionsScreen;
import com.velvotia.serveturelibrary.provider.view.calendar.SessionsCalendarFragment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Hosts the sessions calendar as the sessions tab does: it gets every sessions update.
 */
public class SessionsHostActivity extends FrameworkBaseActivity implements IProviderSessionsScreen {

    /**
     * Requests passed to startProviderJobDetails(Request), in call order.
     */
    final List<Request> opened = new ArrayList<>();
    SessionsCalendarFragment calendar;
    private Disposable updates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that views inflated afterwards use the app theme.
        setTheme(com.velvotia.kellynow.R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        calendar = new SessionsCalendarFragment();
        calendar.setCallback(this);
        // commitNow attaches the fragment synchronously, so it exists before the subscription
        // below can hand it requests.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, calendar).commitNow();
        updates = EventBus.Companion.getInstance().getSessionUpdatedEvent().observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> calendar.setRequests(event.getRequests()));
    }

    @Override
    protected void onDestroy() {
        // Stops feeding the calendar once the activity is destroyed; the EventBus is a singleton
        // and would otherwise keep delivering to it.
        updates.dispose();
        super.onDestroy();
    }

    @Override
    public void startProviderJobDetails(int requestId) {
    }

    @Override
    public void startProviderJobDetails(Request request) {
        opened.add(request);
    }

    @Override
    public List<Request> getMyRequests() {
        return null;
    }
}
