// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk-base), NOT the library:
// the hosted chat is not rebuilt. It keeps the keys, the registered user and the attributes the
// app hands over; displayMessenger only logs that the messenger was asked for.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

import java.util.LinkedHashMap;
import java.util.Map;

public class Intercom {
    private static final String TAG = "Intercom";
    private static final Intercom CLIENT = new Intercom();

    private Application application;
    private String apiKey;
    private String appId;
    private Registration registration;
    private boolean unidentifiedUser;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    private Intercom() {
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        CLIENT.application = application;
        CLIENT.apiKey = apiKey;
        CLIENT.appId = appId;
    }

    public static Intercom client() {
        return CLIENT;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
        unidentifiedUser = false;
    }

    public synchronized void registerUnidentifiedUser() {
        registration = null;
        unidentifiedUser = true;
    }

    public synchronized void updateUser(UserAttributes userAttributes) {
        attributes.putAll(userAttributes.toMap());
    }

    public synchronized void logout() {
        registration = null;
        unidentifiedUser = false;
        attributes.clear();
    }

    public synchronized void displayMessenger() {
        if (appId == null) {
            Log.w(TAG, "displayMessenger called before Intercom.initialize");
            return;
        }
        Log.i(TAG, "messenger requested for " + (registration != null ? registration.getEmail() : "unidentified user"));
    }
}
