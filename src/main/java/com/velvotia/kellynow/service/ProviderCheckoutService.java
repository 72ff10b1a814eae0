/*
 * Holds a delayed check-out on the main thread, then runs it through ProviderJobsBinder.
 * onStartCommand unpacks the request, the resolved attributes and the dynamic fields, and posts
 * checkOut after the delay. checkOut checks in first when the status type is 2, then ends the job,
 * and each of its callbacks ends in stopSelf. onDestroy removes any pending post and clears the
 * static running flag, so only one check-out is pending at a time.
 */
package com.velvotia.kellynow.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.parcel.JsonParcel;
import com.velvotia.serveturelibrary.provider.presenter.ProviderReviewPresenter;
import com.velvotia.serveturelibrary.server.callback.VelvotiaApiCallback;
import com.velvotia.serveturelibrary.service.ProviderJobsBinder;
import com.velvotia.serveturelibrary.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries on the automatic check-out of a shift after its review screen was left: when the
 * "time_left" seconds have passed, the job is ended with the review answers given so far (a hired
 * shift not yet started is checked in first).
 */
public class ProviderCheckoutService extends Service {

    /**
     * Shared across the process. It is true from an accepted start until onDestroy, and further
     * starts are ignored meanwhile.
     */
    public static boolean isCheckOutServiceRunning = false;

    /**
     * The delayed check-out and the binder calls it starts run on the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent, or a second start while one check-out is pending, does
        // nothing.
        if (intent == null || isCheckOutServiceRunning) return START_NOT_STICKY;
        isCheckOutServiceRunning = true;
        Request request = intent.getParcelableExtra("request");
        List resolvedAttributes = (List) intent.getSerializableExtra("resolved_attribs");
        List<JsonObject> dynamicFields = new ArrayList<>();
        List<?> parcels = (List<?>) intent.getSerializableExtra("resolved_dynamic_fields");
        if (parcels != null) {
            // The dynamic fields arrive as JsonParcel wrappers and are unwrapped to their
            // JsonObject.
            for (Object parcel : parcels) dynamicFields.add(((JsonParcel) parcel).getJsonObject());
        }
        // The delay is in seconds and defaults to 0, which runs the check-out at once; e.g. 90
        // posts it 90000 ms later.
        long secondsLeft = intent.getLongExtra("time_left", 0);
        handler.postDelayed(() -> checkOut(request, resolvedAttributes, dynamicFields), secondsLeft * 1000);
        return START_NOT_STICKY;
    }

    private void checkOut(Request request, List resolvedAttributes, List<JsonObject> dynamicFields) {
        ProviderJobsBinder binder = new ProviderJobsBinder(this);
        VelvotiaApiCallback done = new VelvotiaApiCallback() {
            @Override
            public void onSuccess() {
                stopSelf();
            }

            @Override
            public void onError(String message) {
                stopSelf();
            }
        };
        // Wrapped in a Runnable so the direct path and the after-check-in path end the job the
        // same way, with the location read when it runs.
        Runnable endJob = () -> binder.endJob(request.getRequestId(), resolvedAttributes, dynamicFields,
                ProviderReviewPresenter.checkinDatetime(request), ProviderReviewPresenter.checkoutDatetime(request),
                LocationUtil.getUserLocation(), request.getBreaks(), done);
        // A status type of 2 is checked in first; if that check-in fails, the job is not ended and
        // the service stops.
        if (request.getStatusType() == 2) {
            binder.checkIn(request.getRequestId(), LocationUtil.getUserLocation(), new VelvotiaApiCallback() {
                @Override
                public void onSuccess() {
                    endJob.run();
                }

                @Override
                public void onError(String message) {
                    stopSelf();
                }
            });
        } else {
            endJob.run();
        }
    }

    @Override
    public void onDestroy() {
        // Drops a check-out that has not run yet, so stopping the service early cancels it.
        handler.removeCallbacksAndMessages(null);
        isCheckOutServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
