/*
 * The worker-side status line of a shift: it inflates its layout into itself and keeps the status,
 * type and action text views. Each setStatus variant passes a colour resource and an action flag
 * to one shared setter, and only the hired variant shows the action button. The owner attaches the
 * click handling through getActionButton, since this view sets no listener itself.
 */
package com.velvotia.serveturelibrary.provider.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvotia.serveturelibrary.R;

/**
 * Status line of a shift on the worker's side: the status text in the status colour, whether the
 * shift is "now" (when type 2) or scheduled, and an action button (change) for hired shifts.
 */
public class ProviderJobStatusView extends LinearLayout {

    private final TextView statusText;
    private final TextView typeText;
    private final TextView actionButton;

    public ProviderJobStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.provider_job_status_view, this, true);
        statusText = findViewById(R.id.provider_job_status_text);
        typeText = findViewById(R.id.provider_job_status_type);
        actionButton = findViewById(R.id.provider_job_status_action);
    }

    public void setRequestType(int whenType) {
        // Only type 2 shows the "now" label; any other value, including unknown ones, shows
        // scheduled.
        typeText.setText(whenType == 2 ? R.string.request_type_now : R.string.request_type_scheduled);
    }

    /**
     * The colour is resolved through the view's context each time; the text comes from the caller
     * and is shown as given.
     */
    private void setStatus(String text, int colorRes, boolean withAction) {
        statusText.setText(text);
        statusText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        // GONE rather than INVISIBLE, so the row takes no space for the button when it is hidden.
        actionButton.setVisibility(withAction ? View.VISIBLE : View.GONE);
    }

    public void setStatusAwaitingResponse(String text) {
        setStatus(text, R.color.status_orange, false);
    }

    public void setStatusHired(String text) {
        // The only status that shows the action button.
        setStatus(text, R.color.status_green, true);
    }

    public void setStatusActive(String text) {
        setStatus(text, R.color.status_green, false);
    }

    public void setStatusCompleted(String text) {
        setStatus(text, R.color.status_black, false);
    }

    public void setStatusCancelled(String text) {
        setStatus(text, R.color.status_red, false);
    }

    public void setStatusInterestApplied(String text) {
        setStatus(text, R.color.status_green, false);
    }

    public void setStatusInterestAvailable(String text) {
        setStatus(text, R.color.status_orange, false);
    }

    /**
     * Exposed so the owner can set the click listener.
     */
    public View getActionButton() {
        return actionButton;
    }
}
