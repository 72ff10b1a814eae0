package com.velvotia.serveturelibrary.accessories;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the screen presenters. S is the screen the presenter drives, E an optional second
 * screen (null where there is none).
 */
public class Presenter<S, E> {
    private static final String LOCATION_SERVICE = "com.velvotia.serveturelibrary.service.LocationService";

    protected S screen;
    protected E externalScreen;

    public Presenter(S screen, E externalScreen) {
        this.screen = screen;
        this.externalScreen = externalScreen;
    }

    /**
     * Called when the screen goes away; the presenter must not reach it afterwards.
     */
    public void detachScreen() {
        screen = null;
        externalScreen = null;
    }

    /**
     * Stops the background location updates started for a signed-in worker.
     */
    protected void stopLocationService(Context context) {
        context.stopService(new Intent().setClassName(context, LOCATION_SERVICE));
    }
}
