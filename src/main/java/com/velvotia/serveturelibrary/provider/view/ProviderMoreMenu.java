/*
 * Builds the provider's more-menu by inflating provider_more_menu into this vertical LinearLayout.
 * Each fixed button and both switches are wired to one MoreMenuClickListener, and
 * initMoreMenuItems fills the items container with one row per MoreMenuItem. Every click handler
 * reads the listener field when the tap happens, so the listener can be set or replaced after
 * construction, and taps made before then do nothing. The host decides what is shown through the
 * visibility setters and pushes switch state in. The view itself only reports user actions.
 */
package com.velvotia.serveturelibrary.provider.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.provider.model.MoreMenuItem;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment;

import java.util.List;

/**
 * Content of the provider's more-menu popup: the accepting-jobs switch and, when the navigation
 * buttons are shown, profile, earnings, communication, refer a colleague, branch search, pay and
 * hours, fingerprint sign-in, the configured links and sign out.
 */
public class ProviderMoreMenu extends LinearLayout {

    /**
     * Receives every tap on the menu. onAcceptingSwitchChanged gets the switch state after the
     * tap, so true means the worker has just turned accepting on.
     */
    public interface MoreMenuClickListener {
        void onAcceptingSwitchChanged(boolean acceptJobs);

        void onProfileClicked();

        void onEarningsClicked();

        void onCommunicationClicked();

        void onSignOutClicked();

        void onReferColleagueClicked();

        void onBranchSearchClicked();

        void onFingerprintAuthClicked();

        void onPayHoursClicked();

        void onMoreMenuItemClicked(MoreMenuItem item);
    }

    private MoreMenuClickListener listener;
    private final SwitchCompat jobsSwitch;
    private final SwitchCompat fingerprintSwitch;
    private final LinearLayout navigationButtons;
    private final LinearLayout itemsContainer;

    public ProviderMoreMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.provider_more_menu, this, true);
        jobsSwitch = findViewById(R.id.more_menu_jobs_switch);
        fingerprintSwitch = findViewById(R.id.more_menu_fingerprint_switch);
        navigationButtons = findViewById(R.id.more_menu_navigation);
        itemsContainer = findViewById(R.id.more_menu_items);
        // This is a click listener rather than a checked-change listener, so only user taps are
        // reported. Calling setJobsSwitchChecked from code triggers no callback.
        jobsSwitch.setOnClickListener(v -> {
            if (listener != null) listener.onAcceptingSwitchChanged(jobsSwitch.isChecked());
        });
        // The fingerprint switch reports only the tap, not its new state. Its shown state is
        // re-read from DataManager by setFingerprintSwitchVisibility.
        fingerprintSwitch.setOnClickListener(v -> {
            if (listener != null) listener.onFingerprintAuthClicked();
        });
        findViewById(R.id.more_menu_profile).setOnClickListener(v -> { if (listener != null) listener.onProfileClicked(); });
        findViewById(R.id.more_menu_earnings).setOnClickListener(v -> { if (listener != null) listener.onEarningsClicked(); });
        findViewById(R.id.more_menu_communication).setOnClickListener(v -> { if (listener != null) listener.onCommunicationClicked(); });
        findViewById(R.id.more_menu_sign_out).setOnClickListener(v -> { if (listener != null) listener.onSignOutClicked(); });
        findViewById(R.id.more_menu_refer).setOnClickListener(v -> { if (listener != null) listener.onReferColleagueClicked(); });
        findViewById(R.id.more_menu_branch_search).setOnClickListener(v -> { if (listener != null) listener.onBranchSearchClicked(); });
        findViewById(R.id.more_menu_pay_hours).setOnClickListener(v -> { if (listener != null) listener.onPayHoursClicked(); });
        // The menu starts in its full form. The host calls setNavigationButtonsVisible(false) to
        // shrink it.
        setNavigationButtonsVisible(true);
    }

    /**
     * Replaces the configured link rows. The container is emptied first, so calling this again
     * does not duplicate rows, and null leaves the container empty. Each row's click passes its
     * own MoreMenuItem to the listener.
     */
    public void initMoreMenuItems(List<MoreMenuItem> items) {
        itemsContainer.removeAllViews();
        if (items == null) return;
        for (MoreMenuItem item : items) {
            // The row is inflated with attachToRoot false, so it takes the container's layout
            // params but is added explicitly below. The cast requires the item layout's root to be
            // a TextView.
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.provider_more_menu_item, itemsContainer, false);
            row.setText(item.getTitle());
            row.setOnClickListener(v -> { if (listener != null) listener.onMoreMenuItemClicked(item); });
            itemsContainer.addView(row);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden entry takes no space in the menu. The branch
     * search setter below works the same way.
     */
    public void setPayHoursMenuItemVisibility(boolean visible) {
        findViewById(R.id.more_menu_pay_hours).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBranchSearchVisibility(boolean visible) {
        findViewById(R.id.more_menu_branch_search).setVisibility(visible ? VISIBLE : GONE);
    }

    /** Without the navigation buttons only the accepting-jobs switch is shown. */
    public void setNavigationButtonsVisible(boolean visible) {
        navigationButtons.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setJobsSwitchChecked(boolean checked) {
        jobsSwitch.setChecked(checked);
    }

    /**
     * Each call also re-syncs the checked state with the stored fingerprint stage, so calling it
     * again after the stage changes refreshes the switch. The switch is checked only when the
     * stage is ENABLED.
     */
    public void setFingerprintSwitchVisibility(boolean visible) {
        fingerprintSwitch.setVisibility(visible ? VISIBLE : GONE);
        fingerprintSwitch.setChecked(DataManager.getUserFingerPrintStage() == FingerprintAuthenticationDialogFragment.Stage.ENABLED);
    }

    public void setMoreMenuClickListener(MoreMenuClickListener listener) {
        this.listener = listener;
    }
}
