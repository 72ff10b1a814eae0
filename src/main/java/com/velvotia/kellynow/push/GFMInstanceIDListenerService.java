package com.velvotia.kellynow.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.velvotia.serveturelibrary.common.login.LoginPresenter;

/**
 * Receives new messaging tokens and sends them to the server.
 */
public class GFMInstanceIDListenerService extends FirebaseMessagingService {

    /**
     * Called when a new token is generated.
     */
    @Override
    public void onNewToken (String token) {
        super.onNewToken(token);
        Log.d("GFMInstanceIDListenerService", "Refreshed token");

        // Sends the token to the app server. FirebaseMessagingListenerService forwards it to
        // Intercom.
        LoginPresenter.Companion.sendRegistrationToServer(token);
    }

}
