package com.velvotia.serveturelibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the worker's jobs data of this run of the app: the sessions (own shifts) and the offered
 * work, as last loaded by ProviderJobsBinder. Started, it loads both again.
 */
public class ProviderJobsService extends Service {

    private static List<Request> sessions;
    private static List<AvailableListItem> availableRequests = new ArrayList<>();

    /**
     * The worker's sessions, or null before they were loaded.
     */
    public static List<Request> getAllSessions() {
        return sessions;
    }

    static void setSessions(List<Request> requests) {
        sessions = requests;
    }

    public static List<AvailableListItem> getAvailableRequests() {
        return availableRequests;
    }

    static void setAvailableRequests(List<AvailableListItem> requests) {
        availableRequests = requests;
    }

    /**
     * Forgets everything, e.g. when the worker signs out.
     */
    public static void clear() {
        sessions = null;
        availableRequests = new ArrayList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ProviderJobsBinder binder = new ProviderJobsBinder(this);
        binder.refreshSessions();
        binder.refreshAvailableRequests();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
