// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), NOT the library.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
