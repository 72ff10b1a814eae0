/*
 * Each status setter puts the banner into one request state by choosing a background color
 * resource, a localized status message and, in most cases, whether the action button shows. init
 * inflates the layout, labels the action button and colors it with the primary color, then applies
 * the cancelled state. A new view therefore shows as cancelled until a caller sets another state.
 * setRequestType separately sets the job-type label and the text sizes of both labels.
 */
package com.velvotia.kellynow.view.request;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvotia.kellynow.R;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;

/*
This class displays a color coded banner of the current request status.
 */

public class RequestStatusView extends FrameLayout {

    private TextView statusText;
    private TextView jobTypeText;
    private Button actionButton;
    private ImageView statusViewIcon;

    public RequestStatusView(Context context) {
        super(context);
        init();
    }

    public RequestStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RequestStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.request_status_view, null);
        statusText = view.findViewById(R.id.status_view_status);
        jobTypeText = view.findViewById(R.id.status_view_job_type);

        actionButton = view.findViewById(R.id.status_view_button);
        statusViewIcon = view.findViewById(R.id.status_view_icon);
        actionButton.setText(LanguageManager.getInstance().getString("change_button"));
        actionButton.setBackgroundColor(ColorUtil.getPrimaryColor());
        addView(view);

        // Cancelled is the default state, so a new view shows as cancelled until a caller picks
        // another state.
        setCanceledStatus();
    }

    public void setCanceledStatus(){
        setBackgroundColor(getResources().getColor(R.color.status_red));
        statusText.setText(LanguageManager.getInstance().getString("request_status_cancelled_text"));
        actionButton.setVisibility(GONE);
    }

    /**
     * Only hides the button; the background and message stay as the previous state left them.
     */
    public void setStatusActive(){
        actionButton.setVisibility(View.GONE);
    }

    public void setNoneFoundStatus(){
        setBackgroundColor(getResources().getColor(R.color.status_red));
        statusText.setText(LanguageManager.getInstance().getString("request_status_cancelled_declined_or_timed_out_text"));
        actionButton.setVisibility(GONE);
    }

    public void setStatusAwaitingApproval(){
        setBackgroundColor(getResources().getColor(R.color.status_red));

        statusText.setText(LanguageManager.getInstance().getString("request_status_open_text"));

        actionButton.setVisibility(View.VISIBLE);
    }

    public void setStatusDenied(){
        setBackgroundColor(getResources().getColor(R.color.status_red));
        statusText.setText(LanguageManager.getInstance().getString("request_status_denied_text"));
        actionButton.setVisibility(GONE);
    }

    /**
     * The only state setter that leaves the action button's visibility alone, so the button keeps
     * whatever the previous state set.
     */
    public void setStatusAwaitingResponse(){
        setBackgroundColor(getResources().getColor(R.color.status_yellow));
        statusText.setText(LanguageManager.getInstance().getString("request_status_pending_text"));
    }

    public void setStatusInterpreterHired(String questProviderName){
        setBackgroundColor(getResources().getColor(R.color.status_green));

        // The provider name is passed as the argument to the localized active-title string.
        statusText.setText(LanguageManager.getInstance().getString("request_status_active_title", new String[]{questProviderName}));

        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * The button is hidden here, so a completed request offers no action.
     */
    public void setStatusComplete(){
        statusText.setText(LanguageManager.getInstance().getString("request_status_completed_title"));
        setBackgroundColor(getResources().getColor(R.color.status_green));
        actionButton.setVisibility(View.GONE);
    }

    public void hideActionButton(){
        actionButton.setVisibility(GONE);
    }

    public void setActionButtonListener(OnClickListener listener){
        actionButton.setOnClickListener(listener);
    }

    public Button getActionButton() {
        return actionButton;
    }

    /**
     * Every value other than 1, including 0 or an unknown type, takes the immediate branch;
     * scheduled requests use 14sp for both labels and all others use 16sp.
     */
    public void setRequestType(int requestType) {
        // 1 is a scheduled request
        if (requestType == 1) {
            jobTypeText.setText(LanguageManager.getInstance().getString("job_details_status_schedule"));
            // COMPLEX_UNIT_SP makes the size scale with the user's font-size setting.
            jobTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            jobTypeText.setText(LanguageManager.getInstance().getString("earnings_receipt_now"));
            jobTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }
}
