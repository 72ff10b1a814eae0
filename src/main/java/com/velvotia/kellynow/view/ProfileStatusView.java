/*
 * Horizontal status banner built in code from an icon and a message, whose icon, text and
 * background colour setStatus sets from a status code. init lays out the children with
 * density-scaled padding and starts with a waiting message on red. setStatus maps
 * waiting-for-approval to yellow, denied to red, 102 to a silenced-notifications message and any
 * other code to a verified message; the last two share verifiedColor.
 */
package com.velvotia.kellynow.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotia.kellynow.R;
import com.velvotia.serveturelibrary.util.Constants;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;

public class ProfileStatusView extends LinearLayout {
    private ImageView icon;
    private TextView message;

    /**
     * Parsed once at class load and shared by every instance.
     */
    private static final int verifiedColor = Color.parseColor("#126C81");
    public ProfileStatusView(Context context) {
        super(context);
        init();
    }

    public ProfileStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        // At density 2.0 the padding is 24 px top and bottom and 32 px left, and the icon keeps a
        // 24 px gap to the text.
        float scale = getResources().getDisplayMetrics().density;
        int defaultPadding = (int) (12 * scale);
        int leftPadding = (int) (16 * scale);
        setPadding(leftPadding, defaultPadding, 0, defaultPadding);

        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.setMargins(0, 0, defaultPadding, 0);
        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_alert_icon);
        addView(icon, iconParams);

        message = new TextView(getContext());
        LayoutParams msgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        msgParams.gravity = Gravity.CENTER_VERTICAL;
        // Starts with a literal English prefix, whereas setStatus builds the prefix from the
        // localised "status" key.
        message.setText("Status: " + LanguageManager.getInstance().getString("status_waiting_label"));
        message.setTextAppearance(getContext(), R.style.statusJobType);
        addView(message, msgParams);

        setBackgroundColor(getResources().getColor(R.color.status_red));
    }

    public void setStatus(int businessVerifiedStatus) {
        // Any code that matches none of the first three branches, 0 and negatives included, is
        // shown as verified.
        if(businessVerifiedStatus == Constants.WAITING_FOR_APPROVAL) {
            icon.setImageResource(R.drawable.ic_alert_icon);
            message.setText(LanguageManager.getInstance().getString("status") + " " + LanguageManager.getInstance().getString("status_waiting_label"));
            setBackgroundColor(getResources().getColor(R.color.status_yellow));
        } else if(businessVerifiedStatus == Constants.PROVIDER_DENIED) {
            icon.setImageResource(R.drawable.ic_alert_icon);
            message.setText(LanguageManager.getInstance().getString("status") + " " + LanguageManager.getInstance().getString("status_denied_label"));
            setBackgroundColor(getResources().getColor(R.color.status_red));
        } else if(businessVerifiedStatus == 102) {
            icon.setImageResource(R.drawable.ic_now);
            // Shows whatever remaining-time text DataManager supplies, after a literal English
            // label rather than a localised one.
            message.setText("Notifications silenced: " + DataManager.getTimeleftForNotifications());
            setBackgroundColor(verifiedColor);
        } else {
            icon.setImageResource(R.drawable.ic_approved_icon);
            message.setText(LanguageManager.getInstance().getString("status") + " " + LanguageManager.getInstance().getString("bio_verified"));
            setBackgroundColor(verifiedColor);
        }
    }
}
