/*
 * Shows a waiting state for a request: a countdown to an expiration time, a line of text inside a
 * container that can be hidden, and the request's details. Every constructor calls init, which
 * inflates the layout once and keeps references to the child views. The setters only write into
 * those views, so they can be called in any order after construction. setTimeToExpire starts a
 * one-second CountDownTimer whose ticks format the remaining milliseconds into the expiration
 * text.
 */
package com.velvotia.kellynow.view.request;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.view.RequestDetailsView;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.ViewUtil;

import org.joda.time.LocalDateTime;

public class AwaitingInterpreterOverlay extends FrameLayout {

    /**
     * Created by the first setTimeToExpire call and never cleared here; while it is non-null,
     * later calls start no new countdown.
     */
    private CountDownTimer countDownTimer;
    private TextView expireTimeText;

    private RequestDetailsView requestDetailsView;

    private TextView possibleInterpsText;
    private View possibleContainer;

    public AwaitingInterpreterOverlay(@NonNull Context context) {
        super(context);
        init();
    }

    public AwaitingInterpreterOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AwaitingInterpreterOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Inflated with no parent, so the XML root's layout_width and layout_height are dropped
        // and addView gives the child FrameLayout's default params instead.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.awaiting_interp_overlay, null);

        expireTimeText = v.findViewById(R.id.expiration_time);
        possibleInterpsText = v.findViewById(R.id.possible_interps);
        possibleContainer = v.findViewById(R.id.possible_container);
        requestDetailsView = v.findViewById(R.id.interpreter_hired_details);
        addView(v);
    }

    public void setExpireTimeText( String text ){
        expireTimeText.setText(text);
    }

    public void setPossibleInterpsText(String text) {
        this.possibleInterpsText.setText(text);
    }

    public void enablePossibleText(boolean possibleTextEnabled){
        if (possibleTextEnabled){
            possibleContainer.setVisibility(VISIBLE);
        }
        else{
            // INVISIBLE rather than GONE keeps the container's space in the layout, so hiding it
            // does not shift the views around it.
            possibleContainer.setVisibility(INVISIBLE);
        }
    }

    public void setTimeToExpire(LocalDateTime expirationTime){
        LocalDateTime nowTime = new LocalDateTime();

        // Both times are turned into epoch milliseconds; an expiration 90 seconds after now gives
        // 90000. A past expiration gives a negative value, and CountDownTimer then finishes at
        // once, so zero is shown.
        long millisecondsUntil = expirationTime.toDate().getTime() - nowTime.toDate().getTime();

        // Only the first call starts a countdown; a later call with another time leaves the
        // running timer and its first deadline in place.
        if ( countDownTimer == null ) {
            // Start countdown
            countDownTimer = new CountDownTimer(millisecondsUntil, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Runs on the main thread about once a second; a 90000 ms countdown starts
                    // near 90000 and drops by roughly 1000 each tick.
                    expireTimeText.setText(ViewUtil.createTimeStringFromMillis(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // Things have expired - what now?
                    expireTimeText.setText(ViewUtil.createTimeStringFromMillis(0));
                }
            }.start();
        }

    }

    public void setRequest(Request request){
        requestDetailsView.populateRequestDetails(request);
    }
}
