/*
 * Shows a hired worker's status: a profile image loaded from a URL, an arrival label, a live ETA
 * countdown, contact and review buttons, and the request's details. setRequest starts a
 * java.util.Timer whose JobsTimeTask fires every second on the timer's background thread and posts
 * to the UI thread. There it reads the request's time until arrival and writes it into the ETA
 * text. The timer is cancelled when the view leaves the window and rebuilt from the last request
 * when the view is attached again. setInterpreterHasArrived hides the arrival label and the
 * countdown and shows an arrived message in their place.
 */
package com.velvotia.kellynow.view.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.view.RequestDetailsView;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

public class InterpreterHiredOverlay extends FrameLayout {
    private CircleImageView profileImage;
    private TextView arrivingInText;
    private TextView etaTimeText;
    private Button contactButton;

    private View interpreterHiredOverlay;

    private RequestDetailsView requestDetailsView;

    /**
     * Holds the task for the last request given to setRequest; it outlives a cancelled timer, so
     * onAttachedToWindow can restart the countdown from its request.
     */
    private JobsTimeTask jobsTimeTask;
    /**
     * Non-null only while a countdown is scheduled; onDetachedFromWindow sets it back to null, and
     * that null is what lets onAttachedToWindow restart.
     */
    private Timer timer;

    private Button reviewButton;

    public InterpreterHiredOverlay(@NonNull Context context) {
        super(context);
        init();
    }

    public InterpreterHiredOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InterpreterHiredOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.interpreter_hired, null);

        profileImage = view.findViewById(R.id.interpreter_hired_profile);
        arrivingInText = view.findViewById(R.id.interpreter_hired_arrives_in);
        etaTimeText = view.findViewById(R.id.interpreter_hired_eta_countdown);
        contactButton = view.findViewById(R.id.interpreter_hired_contact);

        contactButton.setBackgroundColor(ColorUtil.getPrimaryColor());

        requestDetailsView = view.findViewById(R.id.interpreter_hired_details);
        reviewButton = view.findViewById(R.id.interpreter_hired_review_button);
        interpreterHiredOverlay = view.findViewById(R.id.interpreter_hired_overlay);

        // Both labels come from LanguageManager string keys; the review label is the translated
        // title with a fixed suffix appended.
        reviewButton.setText(LanguageManager.getInstance().getString("review_title") + " WORKER");
        contactButton.setText(LanguageManager.getInstance().getString("contact_button"));

        profileImage.setClickable(true);
        addView(view);
    }

    public void setProfileImageUrl( String url ){
        // Picasso loads the image asynchronously and sets it on the circle view when it arrives.
        Picasso.get()
                .load(url)
                .into(profileImage);
    }

    public void setArrivingInText(String time){
        arrivingInText.setText(time);
    }

    public void setRequest(Request request){
        // A cancelled java.util.Timer cannot take new tasks, so any existing one is cancelled and
        // a fresh Timer is made; this keeps a single task updating the ETA.
        if (timer != null) {
            timer.cancel();
        }
        jobsTimeTask = new JobsTimeTask(request);

        timer = new Timer();

        // No initial delay, so the ETA is filled right away and then refreshed every 1000 ms.
        timer.scheduleAtFixedRate(jobsTimeTask, 0, 1000);
    }

    public void setContactButtonListener(OnClickListener listener){
        contactButton.setOnClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only after a detach and only if setRequest was called before; if the timer is
        // still running or no request was ever set, nothing is scheduled.
        if (timer == null && jobsTimeTask != null) {
            setRequest(jobsTimeTask.request);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the background thread from posting updates to a view that is no longer
        // in a window.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    //Getters
    public RequestDetailsView getRequestDetailsView() {
        return requestDetailsView;
    }

    public void setInterpreterHasArrived(String providerName){
        arrivingInText.setVisibility(GONE);

        etaTimeText.setVisibility(GONE);

        // Looked up among this overlay's descendants on each call rather than kept in a field from
        // init.
        TextView hasArrivedText = findViewById(R.id.interpreter_hired_has_arrived_text);
        hasArrivedText.setVisibility(VISIBLE);
        // The provider name is passed as the argument to the localized position_arrived string.
        hasArrivedText.setText(LanguageManager.getInstance().getString("position_arrived", new String[]{providerName}));
    }

    public Button getContactButton() {
        return contactButton;
    }

    public void setReviewButtonEnabled(boolean reviewButtonEnabled) {
        this.reviewButton.setEnabled(reviewButtonEnabled);
    }

    public void setReviewButtonClickListener(OnClickListener listener){
        reviewButton.setOnClickListener(listener);
    }

    public void hideReviewButton(){
        reviewButton.setVisibility(GONE);
    }

    public void setReviewButtonText(String text){
        reviewButton.setText(text);
    }

    /**
     * Sets visibility on an inner view from the layout, not on this overlay itself; takes VISIBLE,
     * INVISIBLE or GONE.
     */
    public void setInterpreterHiredOverlayVisibility(int visibility){
        interpreterHiredOverlay.setVisibility(visibility);
    }

    public void setProfileImageClickListener(OnClickListener listener){
        profileImage.setOnClickListener(listener);
    }

    /**
     * An inner class, so it can post to this view and write etaTimeText; it keeps the request so
     * the ETA is computed again from it on every tick.
     */
    private class JobsTimeTask extends TimerTask {

        private static final String TAG = "JobsTimeTask";
        Request request;

        public JobsTimeTask(Request request){
            this.request = request;
        }

        @Override
        public void run() {
            // This run executes on the Timer's own thread, so the text change is posted to the UI
            // thread, where Android views must be changed.
            post(new Runnable() {
                @Override
                public void run() {
                    String etaTimeString;
                    long timeUntilArrive = request.getTimeUntilProviderArrives();
                    // A passed arrival time gives a negative value, which is clamped to 0 so the
                    // text shows zero rather than a negative time.
                    if ( timeUntilArrive < 0){
                        timeUntilArrive = 0;
                    }

                    etaTimeString = ViewUtil.createTimeStringFromMillis(timeUntilArrive);

                    etaTimeText.setText(etaTimeString);
                }
            });
        }
    }
}
