/*
 * Check-out flow of a shift: a countdown on the main-thread Handler ticks once a second from 300,
 * and when it reaches zero, or when a valid review is sent, the screen's reviewAndClose is called
 * with the request. checkoutCanceled marks the countdown as finished for good, so
 * startCheckoutTimer cannot restart it. The class also builds the end-of-job payload: the rating,
 * comment and issue attributes, the answers of the shift's dynamic fields, check-in and check-out
 * strings in ProviderJobDetailsPresenter.BREAK_FORMAT, and the minutes worked less finished
 * breaks, using ProviderJobDetailsPresenter.sumBreakInMillis.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.model.Request;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Check-out of a shift: the worker rates it, may report issues and answers the shift's attributes;
 * without an answer the job is ended automatically when the countdown runs out.
 */
public class ProviderReviewPresenter extends Presenter<IProviderReviewScreen, Void> {

    /** Seconds until the automatic check-out. */
    public static final long AUTO_CHECKOUT_SECONDS = 5 * 60;

    private final Request request;
    /**
     * The main looper runs ticks on the UI thread, so they may call the screen directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DynamicFieldManager dynamicFieldManager;
    /**
     * Set once the countdown ran out, was cancelled, or the review was sent; it blocks any later
     * startCheckoutTimer.
     */
    private boolean checkoutCanceled;
    /**
     * Not reset by stopTimer, so a restarted timer resumes from where it stopped.
     */
    private long secondsLeft = AUTO_CHECKOUT_SECONDS;
    /**
     * Guards against double starts and lets a tick that is already queued see that the timer was
     * stopped.
     */
    private boolean timerRunning;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stopTimer, or once the screen is gone, does nothing and does
            // not reschedule.
            if (!timerRunning || screen == null) return;
            secondsLeft--;
            // Starting at 300, the 300th tick brings it to 0 about five minutes later; the timer
            // then marks itself finished and sends the review automatically.
            if (secondsLeft <= 0) {
                timerRunning = false;
                checkoutCanceled = true;
                screen.reviewAndClose(request);
            } else {
                screen.displayTimeLeft(secondsLeft);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public ProviderReviewPresenter(IProviderReviewScreen screen, Request request) {
        super(screen, null);
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public DynamicFieldManager getDynamicFieldManager() {
        // Built once on first use, with the screen's context, from the service request attributes,
        // or from an empty list when there are none.
        if (dynamicFieldManager == null) {
            List<DynamicField> fields = DynamicFieldsFactory.createFromActionAttributesForServiceRequest(
                    request.getActionAttributes() != null ? request.getActionAttributes().getServiceRequestAttributes() : new ArrayList<>());
            dynamicFieldManager = new DynamicFieldManager(screen.getContext(), fields, true);
        }
        return dynamicFieldManager;
    }

    public void setCheckoutCanceled(boolean checkoutCanceled) {
        this.checkoutCanceled = checkoutCanceled;
    }

    public boolean checkoutCanceled() {
        return checkoutCanceled;
    }

    public void startCheckoutTimer() {
        // A second call while running, or any call after cancel or completion, has no effect.
        if (checkoutCanceled || timerRunning) return;
        timerRunning = true;
        // Shows the current value at once; the first decrement happens one second later.
        screen.displayTimeLeft(secondsLeft);
        handler.postDelayed(tick, 1000);
    }

    public void stopTimer() {
        timerRunning = false;
        // Removes a queued tick, so nothing fires after the stop.
        handler.removeCallbacks(tick);
    }

    public long getSecondsLeft() {
        return secondsLeft;
    }

    /**
     * The worker stays on the screen: no automatic check-out.
     */
    public void autoCheckoutCancelButtonClick() {
        stopTimer();
        checkoutCanceled = true;
        screen.hideTimeLeftTextAndButton();
    }

    public void sendReview() {
        // Invalid data only scrolls to the top; the countdown keeps running.
        if (!screen.validReviewData()) {
            screen.scrollToTop();
            return;
        }
        // Stopped before closing so a tick cannot send the review a second time.
        stopTimer();
        checkoutCanceled = true;
        screen.reviewAndClose(request);
    }

    /**
     * The review answers sent with the end of the job: rating, comment and the issues reported.
     */
    public ArrayList<HashMap<String, Object>> createResolvedAttributes() {
        // Always five entries in this order, each shaped like {"name": "rating", "value": 4.0}.
        ArrayList<HashMap<String, Object>> attributes = new ArrayList<>();
        attributes.add(attribute("rating", screen.getRating()));
        // A null comment is sent as an empty string.
        attributes.add(attribute("comment", screen.getComment() != null ? screen.getComment().toString() : ""));
        attributes.add(attribute("issue_no_show", screen.openIssueNoShowChecked()));
        attributes.add(attribute("issue_late", screen.openIssueLateChecked()));
        attributes.add(attribute("issue_count", screen.openIssueCount()));
        return attributes;
    }

    private static HashMap<String, Object> attribute(String name, Object value) {
        HashMap<String, Object> attribute = new HashMap<>();
        attribute.put("name", name);
        attribute.put("value", value);
        return attribute;
    }

    public List<JsonObject> createResolvedDynamicFields() {
        List<JsonObject> resolved = new ArrayList<>();
        for (DynamicField field : getDynamicFieldManager().getDynamicFields()) {
            // One resolved JSON object per field, in the manager's order; this builds the manager
            // if it does not exist yet.
            resolved.add(field.getResolvedValue());
        }
        return resolved;
    }

    /**
     * Minutes from check in to the entered check-out (or now), less the finished breaks.
     */
    public long getDefaultTimeWorked() {
        // A check-out time entered by hand takes precedence over now.
        Date checkout = request.getCheckoutDate();
        return timeWorkedMinutes(request, checkout != null ? new DateTime(checkout) : DateTime.now());
    }

    public static long timeWorkedMinutes(Request request, DateTime now) {
        DateTime checkIn = checkInTime(request);
        // Returns 0 with no check-in time, or when the end lies before check-in.
        if (checkIn == null || now.isBefore(checkIn)) return 0;
        long minutes = Minutes.minutesBetween(checkIn, now).getMinutes();
        // Check-in 09:00 and end 17:30 give 510 minutes; 30 minutes of finished breaks (1,800,000
        // ms / 60000) leave 480. Partial break minutes are dropped by integer division, and the
        // result never goes below 0.
        return Math.max(0, minutes - ProviderJobDetailsPresenter.sumBreakInMillis(request.getBreaks()) / 60000);
    }

    /**
     * Times entered by hand win over the recorded check in and over now.
     */
    private static DateTime checkInTime(Request request) {
        // getCheckinDate is used before getLocalCheckInDateTime, which may itself be null.
        if (request.getCheckinDate() != null) return new DateTime(request.getCheckinDate());
        return request.getLocalCheckInDateTime();
    }

    public String createCheckinDatetime() {
        return checkinDatetime(request);
    }

    public String createCheckoutDatetime() {
        return checkoutDatetime(request);
    }

    public static String checkinDatetime(Request request) {
        DateTime checkIn = checkInTime(request);
        // Without any check-in time the string for now is sent.
        return ProviderJobDetailsPresenter.BREAK_FORMAT.print(checkIn != null ? checkIn : DateTime.now());
    }

    public static String checkoutDatetime(Request request) {
        Date checkout = request.getCheckoutDate();
        // Formatted in UTC like the break times, e.g. the pattern "MMddyyyy HHmm", with now when
        // no check-out was entered.
        return ProviderJobDetailsPresenter.BREAK_FORMAT.print(checkout != null ? new DateTime(checkout) : DateTime.now());
    }
}
