// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk-base), NOT the library:
// the identity a user is registered with.
package io.intercom.android.sdk.identity;

public class Registration {
    private String email;

    private Registration() {
    }

    public static Registration create() {
        return new Registration();
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public String getEmail() {
        return email;
    }
}
