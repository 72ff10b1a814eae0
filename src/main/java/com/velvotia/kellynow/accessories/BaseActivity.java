/*
 * Shared base for the app's screens, supplying navigation and phone-call helpers through the
 * framework's ApplicationScreen hooks. Login navigation either clears the whole task or pushes the
 * login form on top. Job details open a requester or provider screen depending on the signed-in
 * role. Calls use the phoneNumber field a subclass sets first, asking for CALL_PHONE and retrying
 * from the permission callback. triggerRebirth restarts the app from the splash screen and ends
 * the process.
 */
package com.velvotia.kellynow.accessories;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.velvotia.kellynow.activity.LoginActivity;
import com.velvotia.kellynow.activity.LoginSelectActivity;
import com.velvotia.kellynow.activity.RequesterJobDetailsActivity;
import com.velvotia.kellynow.activity.SplashActivity;
import com.velvotia.kellynow.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.accessories.FrameworkBaseActivity;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

public abstract class BaseActivity extends FrameworkBaseActivity implements ApplicationScreen {

    /**
     * Request code that ties the CALL_PHONE request in startCallIntent to its answer in
     * onRequestPermissionsResult.
     */
    private static final int MY_CUSTOM_PERMISSION_REQUEST = 1121;
    private static final String KEY_RESTART_INTENT = "restartApp";
    /**
     * Set by subclasses before startCallIntent; while it is null, startCallIntent shows an error
     * dialog instead of dialling.
     */
    protected String phoneNumber = null;

    @Override
    public void startLoginActivity() {
        Intent intent = new Intent(getApplicationContext(), LoginSelectActivity.class);
        // Clearing the task leaves the login choice as the only screen, so back cannot return to
        // signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Pushes the login form over the current screen without clearing anything; the argument only
     * serves as the intent's context.
     */
    public void startLogin(Activity fragment) {
        Intent intent = new Intent(fragment,
                LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_CUSTOM_PERMISSION_REQUEST: {
                // Only the first result is checked, since only CALL_PHONE is asked for; on grant
                // the call is retried, on denial nothing happens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCallIntent();
                }
                break;
            }
        }
    }

    protected void startCallIntent() {
        if (phoneNumber != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
            } else {
                // Runtime permission requests exist only from Android M; below it, a missing
                // permission means no call is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_CUSTOM_PERMISSION_REQUEST);
                }
            }
        } else {
            ViewUtil.showTempErrorDialog(this, "No phone number.");
        }
    }


    /**
     * Starts the splash screen in a new, cleared task, carrying nextIntent under restartApp, then
     * ends the process so the app comes back up fresh; the start must come before exit(0), which
     * never returns.
     */
    public void triggerRebirth(Context context, Intent nextIntent) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (nextIntent != null) {
            intent.putExtra(KEY_RESTART_INTENT, nextIntent);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Runtime.getRuntime().exit(0);
    }

    @Override
    public void startJobDetailsActivity(Request request) {
        Intent intent;
        // The role decides which details screen opens; both receive the Request under the same
        // request extra.
        if (UserAuth.isRequester(this)) {
            intent = new Intent(this, RequesterJobDetailsActivity.class);
            intent.putExtra("request", request);
        } else {
            intent = new Intent(this, ProviderJobDetailsActivity.class);
            intent.putExtra("request", request);
        }
        startActivity(intent);
    }
}
