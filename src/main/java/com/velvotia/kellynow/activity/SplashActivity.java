/*
 * Starts the app: it sets up Config with this app's token, default marketplace, id, name, version
 * and package, and selects the default marketplace. It then styles the screen, switches Server to
 * test mode when UserAuth reports it, and asks SplashPresenter for the language files while a
 * splash video plays. The presenter then chooses where to go through the ISplashScreen callbacks:
 * the requester main screen, the provider main screen, or user validation. getToken supplies the
 * Firebase token. Config is set up before the presenter's call, so any step it takes can read that
 * configuration.
 */
package com.velvotia.kellynow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.provider.activity.ProviderMainActivity;
import com.velvotia.kellynow.requester.activity.MainActivity;
import com.velvotia.serveturelibrary.common.splash.ISplashScreen;
import com.velvotia.serveturelibrary.common.splash.SplashPresenter;
import com.velvotia.serveturelibrary.jobsearch.util.JobSearchUtils;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.response.Marketplace;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements ISplashScreen {

    private SplashPresenter presenter;

    /**
     * These values are passed to Config.initConfig in onCreate.
     */
    private static final String APP_TOKEN = "YOUR_APP_TOKEN";
    private static final int MARKETPLACE = 115;
    private static final int APP_ID = 59;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new SplashPresenter(this);

        Config.getInstance().initConfig(APP_TOKEN, new Marketplace(MARKETPLACE), APP_ID, getString(R.string.app_name), "4.14.0", String.valueOf(33), "com.velvotia.kellynow");
        // Must follow initConfig, because the default marketplace it reads is set there.
        Config.getInstance().setSelectedMarketplace(Config.getInstance().getDefaultMarketplace());

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);
        int[] colorArray= {ContextCompat.getColor(this, R.color.brown), ContextCompat.getColor(this, R.color.brown)};
        JobSearchUtils.Companion.setStatusBarGradient(this, colorArray);

        // Test mode is switched on before presenter.getLanguageFiles, so the presenter's work runs
        // in that mode.
        if( UserAuth.isTestMode(this) ) {
            Server.setTestMode(true);
        }

        // Loading and video run together; leaving this screen happens only through the presenter's
        // callbacks.
        presenter.getLanguageFiles();
        playSplashVideo();
    }

    private void playSplashVideo() {
        final VideoView videoView = findViewById(R.id.video_view);
        // The android.resource URI points the VideoView at the raw splash resource in this
        // package.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash);
        videoView.setVideoURI(video);
        // Passing null leaves the video without playback controls.
        videoView.setMediaController(null);
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    public String getToken() {
        // FirebaseInstanceId.getToken returns null when no token has been generated yet.
        return FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    public void startRequesterMainActivity(String name, List<StratusLocation> locations) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // Passes the deep-link data of the launching intent on to the main screen.
        mainIntent.setData(getIntent().getData());
        // A null location list becomes an empty one, so the extra is always present; the copy
        // gives putParcelableArrayListExtra the ArrayList it requires.
        mainIntent.putParcelableArrayListExtra("user_locations", locations != null ? new ArrayList<>(locations) : new ArrayList<>());
        // NEW_TASK with CLEAR_TASK empties the task, so back from the main screen does not return
        // here.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    @Override
    public void startProviderMainActivity(int status, boolean isStaffWorker) {
        Intent providerMainIntent = new Intent(this, ProviderMainActivity.class);
        providerMainIntent.setData(getIntent().getData());

        if (getIntent().getExtras() != null) {
            // All launch extras are copied first; the status and staff-worker values put after
            // them take precedence if the keys clash.
            providerMainIntent.putExtras(getIntent().getExtras());
        }

        providerMainIntent.putExtra("user_status", status);
        providerMainIntent.putExtra("is_staff_worker", isStaffWorker);
        providerMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(providerMainIntent);

    }

    @Override
    public void startUserValidationActivity(int userId, String deepLink, int requestId, UserResponse userResponse) {
        // Passes the user id, deep link, request id and user response on to validation as extras.
        Intent intent = new Intent(this, UserValidationActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("deepLink", deepLink);
        intent.putExtra("requestId", requestId);
        intent.putExtra("userResponse", userResponse);
        startActivity(intent);
    }
}
