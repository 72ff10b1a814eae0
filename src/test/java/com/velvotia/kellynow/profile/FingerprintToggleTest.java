/*
 * Tests the fingerprint switch of ProviderMoreMenu without the main activity. A plain
 * AppCompatActivity supplies the context, ProviderMainPresenter and LoginPresenter get
 * dynamic-proxy screens, and Robolectric's ShadowFingerprintManager supplies hardware and
 * enrolment state. Each test signs in, stores remembered credentials with UserAuth and sets the
 * fingerprint shadow. It then checks the switch's visibility and checked state, the stage kept in
 * DataManager, and which screen methods LoginPresenter calls. loginCalls is shared between
 * logInScreen and the assertions after it, so each check reads the list filled by the latest
 * logInScreen call.
 */
package com.velvotia.kellynow.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.common.login.ILoginScreen;
import com.velvotia.serveturelibrary.common.login.LoginPresenter;
import com.velvotia.serveturelibrary.provider.presenter.IProviderMainScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderMainPresenter;
import com.velvotia.serveturelibrary.provider.view.ProviderMoreMenu;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment;
import com.velvotia.serveturelibrary.util.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The fingerprint switch of the worker's more menu (wired as ProviderMainActivity wires it)
 * turns fingerprint log-in on and off; the log-in screen then offers the fingerprint or the
 * remembered password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerprintToggleTest {

    /**
     * Names of ILoginScreen methods the most recent LoginPresenter called, except getContext and
     * the two callback methods.
     */
    private final List<String> loginCalls = new ArrayList<>();

    /**
     * Builds a proxy for a screen interface. getContext returns the activity, and
     * showFingerprintAuthInMenu and onFingerprintAuthClicked run the given callbacks. Any other
     * method is recorded in calls when a list is given and returns a default value. A callback
     * passed as null must belong to a method that is never called, or run() throws
     * NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T screen(Class<T> type, AppCompatActivity activity, Runnable onShowFingerprint, Runnable onFingerprintClick, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            switch (method.getName()) {
                case "getContext": return activity;
                case "showFingerprintAuthInMenu": onShowFingerprint.run(); return null;
                case "onFingerprintAuthClicked": onFingerprintClick.run(); return null;
            }
            if (calls != null) calls.add(method.getName());
            Class<?> r = method.getReturnType();
            // Returns false for boolean, 0 for int and null otherwise, because a proxy returning
            // null for a primitive return type throws on unboxing.
            return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
        });
    }

    /**
     * The tests set hardware detection and the enrolled finger count on this shadow before opening
     * the menu.
     */
    private static ShadowFingerprintManager fingerprints(AppCompatActivity activity) {
        return Shadow.extract(activity.getSystemService(FingerprintManager.class));
    }

    /**
     * Wires a new menu to a new presenter on every call: the presenter's screen makes the switch
     * visible, and the menu's listener forwards clicks to fingerprintAuthStateChanged. Because
     * everything is new, a second call shows the state read back from storage rather than the
     * earlier switch's state.
     */
    private ProviderMoreMenu openMoreMenu(AppCompatActivity activity) {
        ProviderMoreMenu menu = new ProviderMoreMenu(activity);
        ProviderMainPresenter[] presenter = new ProviderMainPresenter[1];
        presenter[0] = new ProviderMainPresenter(screen(IProviderMainScreen.class, activity,
                () -> menu.setFingerprintSwitchVisibility(true), null, null), null);
        // The switch stays GONE unless this call reaches showFingerprintAuthInMenu, as the second
        // test checks with no enrolled finger.
        presenter[0].initFingerPrintSwitch();
        menu.setMoreMenuClickListener(screen(ProviderMoreMenu.MoreMenuClickListener.class, activity,
                null, () -> presenter[0].fingerprintAuthStateChanged(), null));
        return menu;
    }

    /**
     * Builds a fresh LoginPresenter and records which screen methods initializeRememberMeCheckBox
     * calls, returning the shared list.
     */
    private List<String> logInScreen(AppCompatActivity activity) {
        loginCalls.clear();
        new LoginPresenter(screen(ILoginScreen.class, activity, null, null, loginCalls)).initializeRememberMeCheckBox();
        return loginCalls;
    }

    @Test
    public void switchTurnsFingerprintLogInOnAndOff() {
        ProfileWorker.signIn();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Remembered credentials plus one enrolled finger on detected hardware make the case where
        // the switch is offered.
        UserAuth.setShouldRemember(activity, true);
        UserAuth.setUserCredentialsToSave(activity, "worker@example.com", "worker-pass");
        fingerprints(activity).setIsHardwareDetected(true);
        fingerprints(activity).setDefaultFingerprints(1);

        CompoundButton fingerprint = openMoreMenu(activity).findViewById(R.id.more_menu_fingerprint_switch);
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        assertFalse(fingerprint.isChecked());

        // The click toggles the switch and, through the menu listener, calls
        // fingerprintAuthStateChanged. The checks after it cover three readers of the stage:
        // DataManager, the log-in screen and a newly opened menu.
        fingerprint.performClick();
        assertEquals(FingerprintAuthenticationDialogFragment.Stage.ENABLED, DataManager.getUserFingerPrintStage());
        assertTrue(logInScreen(activity).contains("showFingerPrintButton"));
        assertFalse(loginCalls.contains("setPassword"));
        assertTrue(((CompoundButton) openMoreMenu(activity).findViewById(R.id.more_menu_fingerprint_switch)).isChecked());

        // Clicking the original switch again sets the stage back to DISABLED, after which the
        // log-in screen fills the remembered password instead.
        fingerprint.performClick();
        assertEquals(FingerprintAuthenticationDialogFragment.Stage.DISABLED, DataManager.getUserFingerPrintStage());
        assertTrue(logInScreen(activity).contains("setPassword"));
        assertFalse(loginCalls.contains("showFingerPrintButton"));
    }

    /** Without an enrolled finger the menu has no switch, and an enabled log-in falls back to the password. */
    @Test
    public void noEnrolledFingerHidesTheSwitchAndKeepsThePassword() {
        ProfileWorker.signIn();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserAuth.setShouldRemember(activity, true);
        UserAuth.setUserCredentialsToSave(activity, "worker@example.com", "worker-pass");
        fingerprints(activity).setIsHardwareDetected(true);
        // The stage is stored as ENABLED with no finger enrolled, so the password fallback comes
        // from the missing enrolment, not from the stored stage.
        DataManager.putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage.ENABLED);

        assertEquals(View.GONE, openMoreMenu(activity).findViewById(R.id.more_menu_fingerprint_switch).getVisibility());
        assertTrue(logInScreen(activity).contains("setPassword"));
        assertFalse(loginCalls.contains("showFingerPrintButton"));
    }
}
