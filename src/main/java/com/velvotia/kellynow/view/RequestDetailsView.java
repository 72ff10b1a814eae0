/*
 * Compound view that inflates request_details_view into a FrameLayout and fills five TextViews
 * from a Request, either all at once through populateRequestDetails or one by one through the
 * setters. Every constructor calls init, so the TextViews exist before any setter runs.
 */
package com.velvotia.kellynow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvotia.kellynow.R;
import com.velvotia.serveturelibrary.model.Request;

public class RequestDetailsView extends FrameLayout {

    private TextView languageTv, durationTv, dateTv, timeTv, locationTv;

    public RequestDetailsView(Context context) {
        super(context);
        init();
    }

    public RequestDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RequestDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a parent, so the XML root's layout attributes are dropped and
        // FrameLayout's default params apply once it is added.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.request_details_view, null);
        languageTv = rootView.findViewById(R.id.request_details_language);
        dateTv = rootView.findViewById(R.id.request_details_date);
        timeTv = rootView.findViewById(R.id.request_details_time);
        durationTv = rootView.findViewById(R.id.request_details_duration);
        locationTv = rootView.findViewById(R.id.request_details_location);
        addView(rootView);
        // Makes the view consume touches itself, so taps do not reach views behind it and a click
        // listener set by the caller receives them.
        setClickable(true);
    }

    public void populateRequestDetails(Request request) {
        setJobPosition(request.getJobPosition());
        setDate(request.getRequestDateString());
        setTime(request.getRequestTime());
        setDuration(request.getDurationString());
        setLocation(request.getLocationFullName());
    }

    /**
     * The job position is written to the view whose id is request_details_language.
     */
    public void setJobPosition(String langauge) {
        this.languageTv.setText(langauge);
    }

    public void setDate(String date) {
        this.dateTv.setText(date);
    }

    public void setTime(String time) {
        this.timeTv.setText(time);
    }

    public void setDuration(String duration) {
        this.durationTv.setText(duration);
    }

    public void setLocation(String location) {
        this.locationTv.setText(location);
    }

}
