/*
 * Loads the offered job's shifts and sends the worker's answer for them. onCreate reads the ids
 * and flags from either the offers-list keys or the push keys. showJob then looks the job up,
 * first in the list ProviderJobsService returns and, when it is not there, in freshly loaded
 * requests grouped by job. The found shifts are kept in shifts. A button tap goes through answer
 * to answerShift, which sends one server call at a time and finishes with the result once the last
 * needed call is done.
 */
package com.velvotia.kellynow.provider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotia.kellynow.R;
import com.velvotia.serveturelibrary.accessories.FrameworkBaseActivity;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.service.ProviderJobsBinder;
import com.velvotia.serveturelibrary.service.ProviderJobsService;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A job offered to the worker with all its shifts: accepted (or, for an interest, applied for) as
 * a whole, or declined. Started from the offers list (job_extra, job_instance_id, interest_flag,
 * is_applied) or from a NEWJOB push (job_id, job_instance, and the interest_flag / applied keys
 * named by the string resources). The result says "committed" after accepting and "applied" after
 * applying.
 */
public class JobAcceptanceActivity extends FrameworkBaseActivity {

    /**
     * Set from the intent; -1 when neither the list key nor the push key is present.
     */
    private int jobId;
    /**
     * Whenever this is above zero it is used for matching instead of jobId (see isThisJob).
     */
    private int jobInstanceId;
    private boolean interest;
    private boolean applied;
    /**
     * Starts empty, so a tap before the job is found sends nothing; showJob replaces it.
     */
    private List<Request> shifts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_acceptance);
        Intent intent = getIntent();
        // getIntExtra returns its default when the key is absent or holds another type, so the
        // list's int wins and otherwise the push's text id is parsed; e.g. a push with job_id "12"
        // gives 12. The fallback is computed even when job_extra is present.
        jobId = intent.getIntExtra("job_extra", idExtra(intent, "job_id"));
        jobInstanceId = intent.getIntExtra("job_instance_id", idExtra(intent, "job_instance"));
        // The literal key is read first, then the key named by the resource; both missing means
        // false.
        interest = intent.getBooleanExtra("interest_flag", intent.getBooleanExtra(getString(R.string.interest_flag), false));
        applied = intent.getBooleanExtra("is_applied", intent.getBooleanExtra(getString(R.string.applied), false));

        Button accept = findViewById(R.id.job_acceptance_accept);
        accept.setText(interest ? R.string.apply_button : R.string.accept_job_button);
        // An already applied job shows only the decline button.
        accept.setVisibility(applied ? View.GONE : View.VISIBLE);
        accept.setOnClickListener(v -> answer(interest ? "apply" : "accept"));
        findViewById(R.id.job_acceptance_decline).setOnClickListener(v -> answer("decline"));

        // Requests are loaded only when the job is missing from ProviderJobsService's list, from
        // the interest list or the available list to match the flag.
        if (!showJob(ProviderJobsService.getAvailableRequests())) {
            showLoadingBar();
            new ProviderJobsBinder(this).loadRequests(interest ? ProviderJobsBinder.LIST_AVAILABLE_INTERESTS : ProviderJobsBinder.LIST_AVAILABLE, requests -> {
                hideLoadingBar();
                // A failed load (null) and a job absent from the loaded list both end in the
                // not-found dialog.
                if (requests == null || !showJob(ProviderJobsBinder.groupByJob(requests))) {
                    ViewUtil.showTempErrorDialog(this, getString(R.string.job_acceptance_not_found));
                }
            });
        }
    }

    /**
     * Shows the job among the items; false when it is not there.
     */
    private boolean showJob(List<AvailableListItem> items) {
        for (AvailableListItem item : items) {
            if (!isThisJob(item)) continue;
            // A Job item contributes a copy of all its requests; any other item contributes its
            // one request as a one-element list.
            shifts = item instanceof Job ? new ArrayList<>(((Job) item).getAllRequest()) : Collections.singletonList(item.getRequest());
            ((TextView) findViewById(R.id.job_acceptance_title)).setText(shifts.get(0).getJobPosition());
            LinearLayout list = findViewById(R.id.job_acceptance_shifts);
            list.removeAllViews();
            for (Request shift : shifts) {
                TextView row = new TextView(this);
                // Each row reads date, time range and location, separated by two spaces.
                row.setText(shift.getRequestDateString() + "  " + shift.getStartEndTimeString() + "  " + shift.getLocation());
                list.addView(row);
            }
            return true;
        }
        return false;
    }

    private boolean isThisJob(AvailableListItem item) {
        // With an instance id the match is on it alone. With none (say -1) and jobId 12, any item
        // whose job id is 12 matches, and the first such item in the list is shown.
        return (jobInstanceId > 0 && item.getJobInstanceId() == jobInstanceId) || (jobInstanceId <= 0 && item.getJobId() == jobId);
    }

    /**
     * Accepting or declining a job answers each of its shifts; applying applies for the job once.
     */
    private void answer(String action) {
        // When no shifts are loaded yet, nothing is sent and no loading bar is shown.
        if (shifts.isEmpty()) return;
        showLoadingBar();
        answerShift(action, 0);
    }

    private void answerShift(String action, int index) {
        // Ends after every shift for accept or decline, but after the first shift for apply; e.g.
        // accepting 3 shifts makes 3 calls, applying makes 1.
        if (index == shifts.size() || (action.equals("apply") && index == 1)) {
            hideLoadingBar();
            Intent result = new Intent();
            // accept gives committed true and applied false, apply the reverse, decline both
            // false; the caller gets RESULT_OK in every case.
            result.putExtra("committed", action.equals("accept"));
            result.putExtra(getString(R.string.applied), action.equals("apply"));
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        Map<String, Integer> body = new HashMap<>();
        // Each call names one shift by its request id.
        body.put("request_id", shifts.get(index).getRequestId());
        body.put("eta", -1);
        String token = UserAuth.getAuthToken(this);
        // The action string picks the endpoint; anything but accept or apply declines.
        Call<BaseResponse> call = action.equals("accept") ? Server.getInstance().acceptRequest(token, body)
                : action.equals("apply") ? Server.getInstance().applyRequest(token, body)
                : Server.getInstance().declineRequest(token, body);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    // The next shift is sent only after this one succeeded, so answers go out
                    // strictly in list order.
                    answerShift(action, index + 1);
                } else {
                    // A refused answer stops the chain. Shifts answered before it were already
                    // sent, and the screen stays open.
                    hideLoadingBar();
                    ViewUtil.showTempErrorDialog(JobAcceptanceActivity.this, getString(R.string.js_apply_error_try_again));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                hideLoadingBar();
                // A network failure shows the throwable's own message.
                ViewUtil.showTempErrorDialog(JobAcceptanceActivity.this, t.getMessage());
            }
        });
    }

    /** A push hands the ids on as the text it carried (NotificationFactory), the app's own screens as numbers. */
    private static int idExtra(Intent intent, String key) {
        // The extra is read as whatever type it holds and parsed from its text, so the Integer 7
        // and the String "7" both give 7; an absent key or no extras gives -1.
        Object id = intent.getExtras() == null ? null : intent.getExtras().get(key);
        return id == null ? -1 : Integer.parseInt(id.toString());
    }
}
