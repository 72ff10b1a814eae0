/*
 * Compound view that inflates job_details_view into a FrameLayout and shows a request's job
 * position, date, time, duration and location as text, set either one by one or all at once
 * through populateRequestDetails. Every constructor calls init, so the child views exist before
 * any setter runs.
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
import com.velvotia.serveturelibrary.util.DataManager;

public class JobDetailsView extends FrameLayout {

    private TextView jobPosition, date, time, duration, location;
    private View locationContainer;

    public JobDetailsView(Context context) {
        super(context);
        init();
    }

    public JobDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JobDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a parent and then added, so the XML root's layout attributes are
        // dropped and FrameLayout's default match-parent params apply.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.job_details_view, null);
        // The job position goes into the view whose id is job_details_language.
        jobPosition = rootView.findViewById(R.id.job_details_language);
        date = rootView.findViewById(R.id.job_details_date);
        time = rootView.findViewById(R.id.job_details_time);
        duration = rootView.findViewById(R.id.job_details_duration);
        location = rootView.findViewById(R.id.job_details_location);
        locationContainer = rootView.findViewById(R.id.job_details_location_container);
        addView(rootView);
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition.setText(jobPosition);
    }

    public void setDate(String date) {
        this.date.setText(date);
    }

    public void setTime(String time) {
        this.time.setText(time);
    }

    public void setDuration(String duration) {
        this.duration.setText(duration);
    }

    public void setLocation(String location) {
        this.location.setText(location);
    }

    public void showLocation(boolean show) {
        locationContainer.setVisibility(show ? VISIBLE : GONE);
    }

    public void populateRequestDetails(Request request) {
        setJobPosition(request.getJobPosition());
        setDate(request.getRequestDateString());
        setTime(request.getRequestTime());
        setDuration(request.getDurationString());
        setLocation(request.getLocationFullName());
        // The location row changes only for status types 3 and 4, hidden when the config asks to
        // hide addresses; for other statuses it keeps whatever visibility the layout or an earlier
        // call gave it.
        if(request.getStatusType() == 4 || request.getStatusType() == 3)
            showLocation(!DataManager.configInfo.isHideAddress());
    }

}
