/*
 * Builds OnBoardingMapper from a profile that holds the worker's ps_hiring_steps and a GeneralData
 * that holds the tracker, then reads the steps through getWorkflow. Steps are matched by their
 * "order" value. The tracker lists order 2 before order 1, so a result with Interview first shows
 * that the mapper sorts the steps. A step with no status entry comes back PENDING. The mapper must
 * accept statuses given as a JSON array or as a string that holds one. A null statuses value or a
 * null tracker gives an empty list.
 */
package com.velvotia.serveturelibrary.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvotia.serveturelibrary.model.response.GeneralData;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.onboarding.model.OnBoardingMapper;
import com.velvotia.serveturelibrary.onboarding.model.Step;

import org.junit.Test;

import java.util.List;

/**
 * The hiring tracker: steps from the marketplace's "hiring_tracker" general data, ordered, with
 * the status the worker's "ps_hiring_steps" gives them.
 */
public class OnBoardingMapperTest {

    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    /**
     * data_content is a JSON string containing an escaped array, so the mapper has to parse the
     * steps out of the text.
     */
    private static final String TRACKER = "{\"data_name\":\"hiring_tracker\",\"data_content\":"
            + "\"[{\\\"order\\\":2,\\\"title\\\":\\\"Forms\\\",\\\"button_title\\\":\\\"Open\\\",\\\"mobile_partner_id\\\":1},"
            + "{\\\"order\\\":1,\\\"title\\\":\\\"Interview\\\",\\\"external_browser\\\":true}]\"}";

    /**
     * hiringSteps goes in unquoted as the value of "data", so callers pass raw JSON: an array, a
     * quoted string or null.
     */
    private static ProfileInfoResponse profile(String hiringSteps) {
        return GSON.fromJson("{\"profile_info\":[{\"name\":\"ps_hiring_steps\",\"data\":" + hiringSteps + "}]}", ProfileInfoResponse.class);
    }

    @Test
    public void stepsAreOrderedAndTakeTheWorkersStatus() {
        // The single status entry is order 1 (Interview), so Forms (order 2) has none and should
        // come back PENDING.
        List<Step> steps = new OnBoardingMapper(profile("[{\"order\":1,\"status\":\"completed\"}]"), GSON.fromJson(TRACKER, GeneralData.class)).getWorkflow();

        assertEquals(2, steps.size());
        assertEquals("Interview", steps.get(0).getTitle());
        assertEquals(Step.Status.COMPLETED, steps.get(0).getStatus());
        assertTrue(steps.get(0).getExternalBrowser());
        assertEquals(Step.Status.PENDING, steps.get(1).getStatus());
        assertEquals(1, steps.get(1).getMobilePartnerId());
        assertEquals("Open", steps.get(1).getButtonTitle());
    }

    @Test
    public void statusesMayComeAsTextAndWithoutTrackerOrStatusesThereAreNoSteps() {
        GeneralData tracker = GSON.fromJson(TRACKER, GeneralData.class);
        // Here the statuses are one quoted string holding the array, with the status in upper
        // case. Order 2 is Forms, which sits at index 1 after sorting.
        List<Step> steps = new OnBoardingMapper(profile("\"[{\\\"order\\\":2,\\\"status\\\":\\\"LOCKED\\\"}]\""), tracker).getWorkflow();
        assertEquals(Step.Status.LOCKED, steps.get(1).getStatus());

        // The statuses are null while the tracker is present, and the result is still empty.
        assertTrue(new OnBoardingMapper(profile("null"), tracker).getWorkflow().isEmpty());
        // There is an empty statuses array and no tracker at all.
        assertTrue(new OnBoardingMapper(profile("[]"), null).getWorkflow().isEmpty());
    }
}
