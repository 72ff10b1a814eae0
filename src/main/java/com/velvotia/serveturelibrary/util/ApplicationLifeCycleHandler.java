/*
 * Counts started activities to detect when the app returns to the foreground, keeps the most
 * recently started activity, and forwards every resume and pause to DataManager's stack counters.
 * onActivityStarted and onActivityStopped share activityReferences and
 * isActivityChangingConfigurations: a stop records whether it was a configuration change, and the
 * next start reads that flag so that a rotation does not count as a new foreground entry.
 */
package com.velvotia.serveturelibrary.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.provider.presenter.IProviderEditProfileScreen;
import com.velvotia.serveturelibrary.provider.presenter.IProviderMainScreen;
import com.velvotia.serveturelibrary.provider.presenter.IProviderProfileScreen;
import com.velvotia.serveturelibrary.provider.presenter.ISettingsScreen;

public class ApplicationLifeCycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private final static String TAG = ApplicationLifeCycleHandler.class.getSimpleName();


    private int activityReferences = 0;
    private boolean isActivityChangingConfigurations = false;

    /**
     * Set on every start and cleared on stop only while it still holds the stopping activity, so
     * getCurrentActivity can return null.
     */
    private Activity currentActivity = null;


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;

        // Only a change from 0 to 1 that was not caused by a configuration change, such as
        // returning from the home screen, counts as entering the foreground.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            // App enters foreground

            DataManager.increaseAppInForegroundCount();

            // Because && binds tighter than ||, the notification check applies only to the main
            // screen; a matching activity must also implement ApplicationScreen, or the cast below
            // throws ClassCastException.
            if (activity instanceof IProviderMainScreen && !((IProviderMainScreen) activity).startedFromNotification()
                    || activity instanceof IProviderProfileScreen || activity instanceof IProviderEditProfileScreen ||
                    activity instanceof ISettingsScreen) {

                DataManager.checkActiveRequests((ApplicationScreen) activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

        DataManager.increaseStackCount();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        DataManager.decreaseStackCount();

    }

    @Override
    public void onActivityStopped(Activity activity) {

        // When screens switch, the new activity starts before the old one stops, so clearing the
        // field unconditionally would drop the newer reference.
        if (currentActivity == activity) {
            currentActivity = null;
        }

        isActivityChangingConfigurations = activity.isChangingConfigurations();

        --activityReferences;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }


    @Override
    public void onActivityDestroyed(Activity activity) {

        Log.d(TAG, "Activity destroyed= " + activity.getLocalClassName());

    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {

    }
}
