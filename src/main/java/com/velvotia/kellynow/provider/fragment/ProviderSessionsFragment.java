/*
 * Shows the provider's sessions through a calendar child fragment and feeds it request lists from
 * two sources. One is the binder of the bound ProviderJobsPushService, read when the connection is
 * made; the other is session-updated events from the EventBus. The subscriptions and the service
 * binding are created in onResume and released in onPause, so updates arrive only while the
 * fragment is resumed. onActivityCreated runs before onResume, so the calendar child is looked up
 * before anything can deliver requests. Tapping a session, or a navigation call from outside,
 * opens ProviderJobDetailsActivity with either the request or a notification id.
 */
package com.velvotia.kellynow.provider.fragment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.adapter.SessionsAdapter;
import com.velvotia.kellynow.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.presenter.IProviderSessionsScreen;
import com.velvotia.serveturelibrary.provider.view.calendar.SessionsCalendarFragment;
import com.velvotia.serveturelibrary.service.ProviderJobsBinder;
import com.velvotia.serveturelibrary.service.ProviderJobsPushService;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ProviderSessionsFragment extends Fragment implements SessionsAdapter.OnSessionClickedListener, IProviderSessionsScreen {
    private SessionsAdapter sessionsAdapter;
    private CompositeDisposable subscriptions;
    private ServiceConnection serviceConnection;
    private ProviderJobsBinder binder;
    private SessionsCalendarFragment sessionsCalendarFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.provider_sessions, null);
    }

    private void subscribeOnSessionRefreshEvent() {
        // Events are observed on the main thread because the handler updates the adapter and the
        // calendar. Errors are only printed, and under Rx rules an error ends this subscription.
        Disposable subscr = EventBus.Companion.getInstance().getSessionUpdatedEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        sessionUpdatedEvent ->
                                onSessionsRequestsUpdated(sessionUpdatedEvent.getRequests()),
                        Throwable::printStackTrace);
        subscriptions.add(subscr);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A disposed CompositeDisposable disposes anything added to it later, so onResume builds a
        // fresh one. The unbind pairs with the bind made in onResume.
        subscriptions.dispose();
        if (getActivity() != null)
            getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
        subscriptions = new CompositeDisposable();
        subscribeOnCalendarToggleEvent();
        subscribeOnSessionRefreshEvent();
        Intent service = new Intent(getActivity(), ProviderJobsPushService.class);
        // A new connection object is made on each resume, and onPause unbinds that same object.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = (ProviderJobsBinder) service;
                List<Request> requests = binder.getSessions();

                // A null list from the binder is skipped; a later session-updated event can supply
                // the requests.
                if (requests != null) {
                    onSessionsRequestsUpdated(requests);
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        if (getActivity() != null)
            getActivity().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The calendar is a child fragment found by id in the inflated layout; the callback is set
        // only if it is there.
        sessionsCalendarFragment = (SessionsCalendarFragment) getChildFragmentManager()
                .findFragmentById(R.id.sessions_calendar_fragment);
        if (sessionsCalendarFragment != null) {
            sessionsCalendarFragment.setCallback(this);
        }
    }

    public void onSessionsRequestsUpdated(List<Request> requests) {
        // The first list creates the adapter and later lists update it. The calendar receives
        // every list either way.
        if (sessionsAdapter == null) {
            sessionsAdapter = new SessionsAdapter(requests, this, getContext());
            sessionsCalendarFragment.setRequests(requests);
        } else {
            sessionsAdapter.updateSessions(requests);
            sessionsCalendarFragment.setRequests(requests);
        }
    }

    @Override
    public void onSessionClicked(Request pairingRequest) {
        Intent intent = new Intent(getActivity(), ProviderJobDetailsActivity.class);
        intent.putExtra("request", pairingRequest);
        startActivity(intent);
        // Logs the analytics event after the details screen is started.
        FirebaseEventLogger.logEvent(getContext(), "prov_request_view_press", null);
    }

    private void subscribeOnCalendarToggleEvent() {
        Disposable subscr = EventBus.Companion.getInstance().getToggleEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        sessionsToggle -> sessionsCalendarFragment.showCalendar(sessionsToggle.isCalenderMode),
                        Throwable::printStackTrace);
        subscriptions.add(subscr);
    }

    @Override
    public void startLoginActivity() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
        if (getActivity() != null) {
            // clear, unlike dispose, leaves the composite reusable. Nothing happens when the
            // fragment is detached.
            subscriptions.clear();
            getActivity().finish();
        }
    }

    @Override
    public Application getApplication() {
        // Returns null when the fragment is not attached to an activity.
        return getActivity() != null ? getActivity().getApplication() : null;
    }

    @Override
    public void showAlertDialog(String title, String message, String negativeBtnText, String positiveBtnText, Runnable negativeBtnAction, Runnable positiveBtnAction) {

    }

    @Override
    public void showAlertDialog(String error) {

    }

    @Override
    public void hideLoadingBar() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void showLoadingBar() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startProviderJobDetails(int requestId) {
        Intent intent = new Intent(getActivity(), ProviderJobDetailsActivity.class);
        intent.putExtra("id_from_notification", requestId);
        startActivity(intent);
        // Tells the calendar fragment that a detail screen was opened from it; the overload below
        // does the same for a request object.
        sessionsCalendarFragment.setOpenedDetailActivity(true);
    }

    @Override
    public void startProviderJobDetails(Request request) {
        Intent intent = new Intent(getActivity(), ProviderJobDetailsActivity.class);
        intent.putExtra("request", request);
        startActivity(intent);
        sessionsCalendarFragment.setOpenedDetailActivity(true);
    }

    @Override
    public List<Request> getMyRequests() {
        return null;
    }

    @Override
    public void startJobDetailsActivity(Request request) {

    }

    @Override
    public void showFlyoverWebView(String title, String url, boolean isPrivacyPolicy, boolean allowZoom) {

    }

    @Override
    public void showLoadingBar(String message) {

    }
}
