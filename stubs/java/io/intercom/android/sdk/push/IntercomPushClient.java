// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk-base), NOT the library:
// no Intercom server. A push is Intercom's when its "receiver" value is "intercom_sdk"; the
// token and handed-over pushes are only logged.
package io.intercom.android.sdk.push;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class IntercomPushClient {
    private static final String TAG = "IntercomPushClient";

    public void sendTokenToIntercom(Application application, String token) {
        Log.i(TAG, "push token received");
    }

    public boolean isIntercomPush(Map<String, String> message) {
        return message != null && "intercom_sdk".equals(message.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> message) {
        Log.i(TAG, "Intercom push: " + message);
    }
}
