/*
 * Switches an activity between a loading state and a content state by toggling the visibility of a
 * progress bar and a content view, both looked up once by id when constructed.
 */
package com.velvotia.kellynow.util;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.velvotia.kellynow.R;

public class LoadingViewManager {

    private View loadContent;
    private ProgressBar loadProgress;

    /**
     * Call after the activity's content view is set; otherwise the lookups return null.
     */
    public LoadingViewManager(Activity activity) {
        loadContent = activity.findViewById(R.id.load_content);
        loadProgress = activity.findViewById(R.id.load_progress);
    }

    public void startLoading() {
        loadProgress.setVisibility(View.VISIBLE);
        loadContent.setVisibility(View.GONE);
    }

    public void showContent() {
        loadContent.setVisibility(View.VISIBLE);
        loadProgress.setVisibility(View.GONE);
    }

}
