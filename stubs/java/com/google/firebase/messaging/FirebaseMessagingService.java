// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), NOT the library:
// a plain Service whose callbacks are called by whoever delivers a message (no Google transport).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
