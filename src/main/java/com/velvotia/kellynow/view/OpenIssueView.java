/*
 * Collapsible panel in which a toggle button shows or hides a container of late and no-show
 * checkboxes and a late count, with an arrow pointing up when open and down when closed. Open
 * state is read from the container's visibility rather than stored, so open and close called from
 * outside stay in step with onClick. Callers read the checkbox states and the count through the
 * getters.
 */
package com.velvotia.kellynow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvotia.kellynow.R;
import com.velvotia.serveturelibrary.view.CountView;

public class OpenIssueView extends FrameLayout implements View.OnClickListener {

    private LinearLayout issuesContainer;

    private CheckBox lateCheckBox, noShowCheckBox;

    private CountView lateCountView;

    private ImageView indicator;

    private FrameLayout toggleButton;

    public OpenIssueView(Context context) {
        super(context);
        init();
    }

    public OpenIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OpenIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.open_issue_view, null);
        toggleButton = rootView.findViewById(R.id.open_issue_button);
        issuesContainer = rootView.findViewById(R.id.open_issue_container);
        lateCheckBox = rootView.findViewById(R.id.late_checkbox);
        noShowCheckBox = rootView.findViewById(R.id.no_show_checkbox);
        lateCountView = rootView.findViewById(R.id.late_count_view);
        indicator = rootView.findViewById(R.id.open_issue_indicator);
        // The whole toggle frame, not the arrow alone, receives the clicks.
        toggleButton.setOnClickListener(this);
        addView(rootView);
        // Runs after the views and listener are set up, so the panel always starts collapsed
        // whatever visibility the layout gives the container.
        close();
    }

    @Override
    public void onClick(View v) {
        if(isOpen()) {
            close();
        } else {
            open();
        }
    }

    private boolean isOpen() {
        return issuesContainer.getVisibility() == View.VISIBLE;
    }

    public void open() {
        issuesContainer.setVisibility(VISIBLE);
        indicator.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
    }

    public void close() {
        issuesContainer.setVisibility(GONE);
        indicator.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
    }

    public boolean isLateChecked() {
        return lateCheckBox.isChecked();
    }

    public boolean isNoShowChecked() {
        return noShowCheckBox.isChecked();
    }

    /**
     * Returned regardless of the late checkbox, so callers decide whether the count applies.
     */
    public int getCount() {
        return lateCountView.getCount();
    }
}
