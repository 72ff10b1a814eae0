/*
 * The view contract ProviderReviewPresenter uses: it reads the rating, comment and issue inputs to
 * build the check-out attributes, checks validReviewData before sending, and receives the
 * countdown updates and the final reviewAndClose.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.text.Editable;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.Request;

/**
 * Check-out screen: rating, comment, issues and the auto check-out countdown.
 */
public interface IProviderReviewScreen extends ApplicationScreen {

    boolean validReviewData();

    void reviewAndClose(Request request);

    void scrollToTop();

    float getRating();

    Editable getComment();

    boolean openIssueNoShowChecked();

    boolean openIssueLateChecked();

    int openIssueCount();

    void hideTimeLeftTextAndButton();

    /**
     * Called with the remaining seconds, from 300 down to 1, once per tick.
     */
    void displayTimeLeft(long secondsLeft);

    void reviewRequest(Request request);

    void setOkResultAndClose();
}
