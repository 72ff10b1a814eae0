/*
 * Puts the backend user at available_status 1 and builds a ProviderStatus. It must report
 * accepting jobs and push status 4 to the backend. Switching it off then turns off the local flag
 * and the stored preference, while the backend value stays at 4.
 */
package com.velvotia.serveturelibrary.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.velvotia.serveturelibrary.provider.model.ProviderStatus;
import com.velvotia.stubserver.WorkerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The worker's accepting-jobs state starts as accepting (status 4 sent to the backend) and is
 * kept in the preferences when switched.
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptingJobsTest {

    @Test
    public void aNewStatusAcceptsJobsAndASwitchIsKept() {
        Worker.signIn("BOTH");
        WorkerData.user(Worker.USER_ID).addProperty("available_status", 1);

        ProviderStatus status = new ProviderStatus(RuntimeEnvironment.getApplication(), 0);
        assertTrue(status.isAcceptingJobs());
        Worker.waitFor(() -> WorkerData.user(Worker.USER_ID).get("available_status").getAsInt() == 4);

        status.setIsAcceptingJobs(false);
        assertFalse(status.isAcceptingJobs());
        assertTrue(status.isAcceptingJobsSet());
        // The preference defaults to true here, so false can only come from a stored value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(ProviderStatus.ACCEPTING_JOBS, true));
        // The switch is checked to leave the backend status where it was.
        assertEquals(4, WorkerData.user(Worker.USER_ID).get("available_status").getAsInt());
    }
}
