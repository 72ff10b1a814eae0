/*
 * Checks the static time arithmetic of two presenters on break stamps and a parsed shift.
 * sumBreakInMillis totals the breaks that an end stamp closes, and timeWorkedMinutes subtracts
 * those breaks from the span between check-in and a given moment.
 */
package com.velvotia.serveturelibrary.provider;

import static org.junit.Assert.assertEquals;


import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.serverRequest.SubmitBreakRequest;
import com.velvotia.serveturelibrary.provider.presenter.ProviderJobDetailsPresenter;
import com.velvotia.serveturelibrary.provider.presenter.ProviderReviewPresenter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * Break arithmetic and the time worked of a shift.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftTimesTest {

    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    static Request request(String json) {
        return GSON.fromJson(json, Request.class);
    }

    /**
     * Action 1 opens a break and 2 closes it, as the sums below show; the time is given as month,
     * day and year, then hours and minutes.
     */
    private static SubmitBreakRequest breakStamp(int action, String utc) {
        return new SubmitBreakRequest(1, 0, 0, utc, action);
    }

    @Test
    public void finishedBreaksAddUpAndAnOpenOneDoesNot() {
        assertEquals(0, ProviderJobDetailsPresenter.sumBreakInMillis(null));
        // 10:00 to 10:15 is 15 minutes and 12:00 to 12:30 is 30, giving 45; the break opened at
        // 14:00 has no end and adds nothing.
        assertEquals(45 * 60_000L, ProviderJobDetailsPresenter.sumBreakInMillis(Arrays.asList(
                breakStamp(1, "12172026 1000"), breakStamp(2, "12172026 1015"),
                breakStamp(1, "12172026 1200"), breakStamp(2, "12172026 1230"),
                breakStamp(1, "12172026 1400"))));
        // An end with no start counts as zero, and so does null.
        assertEquals(0, ProviderJobDetailsPresenter.sumBreakInMillis(Collections.singletonList(breakStamp(2, "12172026 1015"))));
    }

    @Test
    public void timeWorkedRunsFromCheckInLessBreaksAndHandEnteredTimesWin() {
        Request shift = request("{\"request_id\":1,\"status\":{\"type\":1},\"check_in_date\":\"2026-12-17T08:00:00Z\"}");
        shift.setBreaks(Arrays.asList(breakStamp(1, "12172026 1200"), breakStamp(2, "12172026 1230")));
        DateTime fourPm = new DateTime(2026, 12, 17, 16, 0, DateTimeZone.UTC);

        // 08:00 to 16:00 is 480 minutes, less the 30-minute break, giving 450; the check-in is
        // read back in the break-stamp form.
        assertEquals(450, ProviderReviewPresenter.timeWorkedMinutes(shift, fourPm));
        assertEquals("12172026 0800", ProviderReviewPresenter.checkinDatetime(shift));

        shift.setCheckinDate(new DateTime(2026, 12, 17, 9, 0, DateTimeZone.UTC).toDate());
        // A check-in replaced by 09:00 gives 420 minutes less 30, which is 390.
        assertEquals(390, ProviderReviewPresenter.timeWorkedMinutes(shift, fourPm));
        // At 06:00, before check-in, the result is held at zero rather than going negative.
        assertEquals(0, ProviderReviewPresenter.timeWorkedMinutes(shift, fourPm.minusHours(10)));
    }
}
