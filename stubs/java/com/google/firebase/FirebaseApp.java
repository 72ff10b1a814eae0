// Stand-in for Firebase (com.google.firebase:firebase-common), NOT the library: the real SDK contacts
// Google hosts on start and needs its init provider to run before Application.onCreate.
// This keeps the application context and nothing else.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
