package com.velvotia.serveturelibrary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.util.ColorUtil;

/**
 * Custom view of an interests sub tab (available / applied): a title and a count badge, in the
 * primary colour while selected.
 */
public class ProviderSubTabLayout extends LinearLayout {

    private final TextView title;
    private final TextView badge;

    public ProviderSubTabLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.provider_sub_tab, this, true);
        title = findViewById(R.id.sub_tab_title);
        badge = findViewById(R.id.sub_tab_badge);
        setStatus(false);
        setBadgeNumber(0);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setStatus(boolean selected) {
        title.setTextColor(selected ? ColorUtil.getPrimaryColor() : ContextCompat.getColor(getContext(), R.color.hss_gray));
    }

    /** No badge for an empty list. */
    public void setBadgeNumber(int number) {
        badge.setText(String.valueOf(number));
        badge.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
    }
}
