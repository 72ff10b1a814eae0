/*
 * A bottom action bar for job details that switches between button sets: accept and decline, apply
 * and decline interest, external apply and decline, cancel and decline, check-in, end job and
 * remove interest. Every set is built once in init and kept in fields. Each public set method
 * removes whatever is shown, adds one set that fills the bar, and wires its clicks to the given
 * ButtonsListener. Three modes reuse the accept_job_buttons layout, so each one resets its texts
 * and listeners whenever it is shown.
 */
package com.velvotia.serveturelibrary.provider.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.LanguageManager;

import java.lang.reflect.Type;

public class ProviderJobDetailsBottomButton extends LinearLayout {

    private Button checkInButton;
    private Button endButton;
    /**
     * Shared MATCH_PARENT params used for every set added to the bar, so the active set fills it.
     */
    private LinearLayout.LayoutParams layoutParams;
    private Button removeInterestButton;
    private LinearLayout acceptJobButtons;
    private LinearLayout applyInterestButtons;

    public ProviderJobDetailsBottomButton(Context context) {
        super(context);
        init();
    }

    public ProviderJobDetailsBottomButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public ProviderJobDetailsBottomButton(Context context, AttributeSet attributeSet, int defaultAttr) {
        super(context, attributeSet, defaultAttr);

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);

        checkInButton = createCheckinCheckoutButton(LanguageManager.getInstance().getString(R.string.check_in_button));
        endButton = createCheckinCheckoutButton(LanguageManager.getInstance().getString(R.string.job_details_review_button_title));
        removeInterestButton = createFlatColorButton(getResources().getColor(R.color.status_red), LanguageManager.getInstance().getString(R.string.remove_action));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the shared layoutParams decide its size once it is added.
        acceptJobButtons = (LinearLayout) inflater.inflate(R.layout.accept_job_buttons, null);
        TextView acceptJobButton = acceptJobButtons.findViewById(R.id.tvAcceptJob);
        TextView acceptJobDeclineButton = acceptJobButtons.findViewById(R.id.tvDeclineJob);
        acceptJobButton.setText(LanguageManager.getInstance().getString(R.string.accept_job_button));
        acceptJobDeclineButton.setText(LanguageManager.getInstance().getString(R.string.decline_job_button));

        inflater = LayoutInflater.from(getContext());
        applyInterestButtons = (LinearLayout) inflater.inflate(R.layout.apply_interest_buttons, null);
        TextView applyButton = applyInterestButtons.findViewById(R.id.tvApply);
        TextView declineOptionButton = applyInterestButtons.findViewById(R.id.tvDeclineInterest);
        // setApplyInterestButtons later replaces this text with apply_job_button and this color
        // with white.
        applyButton.setText(LanguageManager.getInstance().getString(R.string.apply_button));
        applyButton.setTextColor(ColorUtil.getPrimaryColor());
        declineOptionButton.setText(LanguageManager.getInstance().getString(R.string.decline_job_button));

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Runs last because it may hide removeInterestButton, which must already exist.
        checkForRemoveButtonVisibility();
    }

    /**
     * checks settings for app if remove button should be shown or not
     */
    private void checkForRemoveButtonVisibility () {
        // Uses the selected marketplace's initial data in multi-marketplace mode, or the default
        // data otherwise. With no data or no app_settings entry, the button stays visible.
        InitialDataResponse initialDataResponse;
        if (Config.getInstance().isMultiMarketplace()) {
            initialDataResponse = Config.getInstance().getSelectedMarketplaceInitialDataResponse();
        } else {
            initialDataResponse = Config.getInstance().getDefaultInitialDataResponse();
        }
        if (initialDataResponse != null) {
            if (initialDataResponse.getGeneralName("app_settings") != null) {
                String content = initialDataResponse.getGeneralName("app_settings").getData_content();
                // The settings JSON is parsed into a generic map. Gson reads a JSON boolean as
                // Boolean, so remove_submission must be a JSON boolean or the cast fails. Only an
                // explicit false hides the button, and nothing in this class shows it again.
                Type type = new TypeToken<LinkedTreeMap<String, Object>>() {}.getType();
                Gson gson = new Gson();
                LinkedTreeMap<String, Object> result = gson.fromJson(content, type);
                if (result.get("remove_submission") != null) {
                    boolean showRemoveButton = (Boolean) result.get("remove_submission");
                    if (!showRemoveButton) {
                        removeInterestButton.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * Texts are set again here because the external and cancel modes overwrite them on the same
     * shared layout.
     */
    public void setAcceptDeclineJobButtons(ButtonsListener buttonsListener) {
        removeAllViews();

        addView(acceptJobButtons, layoutParams);
        // Clicks are taken on the container ids, not on the text views whose labels are set below.
        acceptJobButtons.findViewById(R.id.accept_job_buttons_accept).setOnClickListener(view -> {
            buttonsListener.onJobAcceptClicked();
        });

        acceptJobButtons.findViewById(R.id.accept_job_buttons_decline).setOnClickListener(view ->{
            buttonsListener.onJobDeclinedClicked();
        });

        TextView tvAutoAcceptJob = acceptJobButtons.findViewById(R.id.tvAcceptJob);
        tvAutoAcceptJob.setText(LanguageManager.getInstance().getString(R.string.accept_job_button));

        TextView tvAutoDeclineJob = acceptJobButtons.findViewById(R.id.tvDeclineJob);
        tvAutoDeclineJob.setText(LanguageManager.getInstance().getString(R.string.decline_job_button));
    }

    /**
     * Replaces init's apply text and color with apply_job_button in white, and tints the icon
     * white to match.
     */
    public void setApplyInterestButtons(ButtonsListener buttonsListener) {
        removeAllViews();

        addView(applyInterestButtons, layoutParams);
        applyInterestButtons.findViewById(R.id.apply_interest_buttons_apply).setOnClickListener(view -> {
            buttonsListener.onApplyClick();
        });

        applyInterestButtons.findViewById(R.id.apply_interest_buttons_decline).setOnClickListener(view ->{
            buttonsListener.onInterestDeclineClicked();
        });

        TextView tvApply = applyInterestButtons.findViewById(R.id.tvApply);
        tvApply.setText(LanguageManager.getInstance().getString(R.string.apply_job_button));
        tvApply.setTextColor(Color.WHITE);

        ImageView imageApply = applyInterestButtons.findViewById(R.id.imageView12);
        imageApply.setImageTintList(ColorStateList.valueOf(Color.WHITE));

        TextView tvDeclineApply = applyInterestButtons.findViewById(R.id.tvDeclineInterest);
        tvDeclineApply.setText(LanguageManager.getInstance().getString(R.string.decline_apply_button));
    }

    /**
     * Uses the same layout as accept and decline, but the accept side calls onApplyClick and the
     * labels come from the caller.
     */
    public void setApplyDeclineExternalJobButtons(ButtonsListener buttonsListener, String applyButtonTitle, String declineButtonTitle) {
        removeAllViews();

        addView(acceptJobButtons, layoutParams);
        acceptJobButtons.findViewById(R.id.accept_job_buttons_accept).setOnClickListener(view -> {
            buttonsListener.onApplyClick();
        });

        acceptJobButtons.findViewById(R.id.accept_job_buttons_decline).setOnClickListener(view ->{
            buttonsListener.onExternalJobDeclineClicked();
        });

        TextView tvAutoAcceptJob = acceptJobButtons.findViewById(R.id.tvAcceptJob);
        tvAutoAcceptJob.setText(applyButtonTitle);

        TextView tvAutoDeclineJob = acceptJobButtons.findViewById(R.id.tvDeclineJob);
        tvAutoDeclineJob.setText(declineButtonTitle);
    }

    /**
     * Here the accept-side button cancels the decline and the decline-side button confirms it.
     */
    public void setDeclineCancelButtons(ButtonsListener buttonsListener, String cancelButtonTitle, String declineButtonTitle) {
        removeAllViews();

        addView(acceptJobButtons, layoutParams);
        acceptJobButtons.findViewById(R.id.accept_job_buttons_accept).setOnClickListener(view -> {
            buttonsListener.onDeclineCanceled();
        });

        acceptJobButtons.findViewById(R.id.accept_job_buttons_decline).setOnClickListener(view ->{
            buttonsListener.onDecline();
        });

        TextView tvAutoAcceptJob = acceptJobButtons.findViewById(R.id.tvAcceptJob);
        tvAutoAcceptJob.setText(cancelButtonTitle);

        TextView tvAutoDeclineJob = acceptJobButtons.findViewById(R.id.tvDeclineJob);
        tvAutoDeclineJob.setText(declineButtonTitle);
    }

    /**
     * Each call replaces the click listener, so only the latest ButtonsListener receives clicks.
     */
    public void setCheckInButton(ButtonsListener buttonsListener) {
        removeAllViews();

        addView(checkInButton, layoutParams);
        checkInButton.setOnClickListener(v -> {
            buttonsListener.onCheckInClick();
        });
    }

    public void setEndJobButton(ButtonsListener buttonsListener) {
        removeAllViews();

        addView(endButton, layoutParams);
        endButton.setOnClickListener(v -> {
            buttonsListener.onEndJobClick();
        });
    }

    public void setRemoveInterestButton(ButtonsListener buttonsListener) {
        removeAllViews();

        addView(removeInterestButton, layoutParams);
        removeInterestButton.setOnClickListener(v -> {
            buttonsListener.onInterestRemoveClicked();
        });
    }

    /**
     * Disabling also switches the tint to transparent blue; enabling restores the solid blue set
     * in createCheckinCheckoutButton.
     */
    public void setEndJobButtonEnabled(boolean enabled) {
        endButton.setEnabled(enabled);

        if (enabled) {
            endButton.setBackgroundTintList(ColorStateList.valueOf( ContextCompat.getColor(getContext(), R.color.manual_time_blue)));
        } else {
            endButton.setBackgroundTintList(ColorStateList.valueOf( ContextCompat.getColor(getContext(), R.color.manual_time_blue_transparent)));
        }
    }

    /**
     * Used for the remove-interest button: a flat solid-color background with white text.
     */
    private Button createFlatColorButton(int buttonColor, String text) {

        Button button = new Button(getContext());

        button.setBackgroundDrawable(new ColorDrawable(buttonColor));
        button.setTextColor(Color.WHITE);
        button.setText(text);
        button.setTextAppearance(getContext(), R.style.statusJobType);
        // Size is set after the text appearance so 16sp overrides any size in that style.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        return button;
    }

    /**
     * Used for check-in and end job: a rounded drawable tinted blue, white text, and no forced
     * capitals.
     */
    private Button createCheckinCheckoutButton(String text) {
        Button button = new Button(getContext());

        button.setBackgroundResource(R.drawable.rounded_button);
        button.setBackgroundTintList(ColorStateList.valueOf( ContextCompat.getColor(getContext(), R.color.manual_time_blue)));
        button.setTextColor(Color.WHITE);
        button.setText(text);
        button.setTextAppearance(getContext(), R.style.statusJobType);
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        return button;
    }

    public void setCheckInButtonText (String text) {
        checkInButton.setText(text);
    }

    public void setCheckOutButtonText (String text) {
        endButton.setText(text);
    }

    /**
     * One listener implements all ten callbacks, and each mode calls only its own pair;
     * onApplyClick is shared by the interest and external modes.
     */
    public interface ButtonsListener {
        void onJobAcceptClicked ();
        void onJobDeclinedClicked ();
        void onCheckInClick ();
        void onEndJobClick ();
        void onInterestRemoveClicked();
        void onApplyClick ();
        void onInterestDeclineClicked ();
        void onDeclineCanceled ();
        void onDecline ();
        void onExternalJobDeclineClicked ();
    }
}
