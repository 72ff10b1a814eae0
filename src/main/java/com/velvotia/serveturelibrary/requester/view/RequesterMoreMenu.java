/*
 * Popup menu view that turns its switches and rows into MoreMenuClickListener calls. The
 * constructor inflates the layout, finds the three switches, sets the fingerprint switch from the
 * saved stage and attaches the handlers. Callers set the listener and choose which switches are
 * visible. Each handler checks the listener first, so taps before setMoreMenuClickListener do
 * nothing.
 */
package com.velvotia.serveturelibrary.requester.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment;

/**
 * Content of the requester's more-menu popup: two verify-tab switches, the fingerprint switch,
 * communications and sign out. The switches start hidden; the host shows them per tab.
 */
public class RequesterMoreMenu extends LinearLayout {

    /**
     * The two verify-tab switches pass their new checked state; the other callbacks pass nothing.
     */
    public interface MoreMenuClickListener {
        void onShowVerifiedJobOrders(boolean isShown);
        void onShowCancelledShifts(boolean isShown);
        void onCommunicationClicked();
        void onSignOutClicked();
        void onFingerprintAuthClicked();
    }

    /**
     * May be null; every handler checks before calling it.
     */
    private MoreMenuClickListener listener;
    private final Switch showVerifiedSwitch;
    private final Switch showCancelledSwitch;
    private final Switch fingerprintSwitch;

    public RequesterMoreMenu(Context context) {
        super(context);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and
        // findViewById can find them.
        LayoutInflater.from(context).inflate(R.layout.requester_more_menu, this, true);
        showVerifiedSwitch = findViewById(R.id.more_menu_show_verified);
        showCancelledSwitch = findViewById(R.id.more_menu_show_cancelled);
        fingerprintSwitch = findViewById(R.id.more_menu_fingerprint);
        // Set before the handlers are attached, so the initial state fires no callback.
        fingerprintSwitch.setChecked(DataManager.getUserFingerPrintStage() == FingerprintAuthenticationDialogFragment.Stage.ENABLED);

        // Fires on programmatic setChecked as well as on taps, once a listener is set.
        showVerifiedSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (listener != null) listener.onShowVerifiedJobOrders(checked);
        });
        showCancelledSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (listener != null) listener.onShowCancelledShifts(checked);
        });
        fingerprintSwitch.setOnCheckedChangeListener((button, checked) -> {
            // Passes no checked value, so the listener has to work out the new fingerprint state
            // itself.
            if (listener != null) listener.onFingerprintAuthClicked();
        });
        findViewById(R.id.more_menu_communications).setOnClickListener(v -> {
            if (listener != null) listener.onCommunicationClicked();
        });
        findViewById(R.id.more_menu_sign_out).setOnClickListener(v -> {
            if (listener != null) listener.onSignOutClicked();
        });
    }

    public void setMoreMenuClickListener(MoreMenuClickListener listener) {
        this.listener = listener;
    }

    public void setShowVerifiedJobOrdersSwitchVisibility(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden switch takes no space in the menu.
        showVerifiedSwitch.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setShowCancelledShifts(boolean isVisible) {
        showCancelledSwitch.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setFingerprintSwitchVisibility(boolean isVisible) {
        fingerprintSwitch.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
