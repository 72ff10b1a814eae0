package com.velvotia.serveturelibrary.provider.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the provider's accepting-jobs flag in memory and in the default shared preferences under
 * ACCEPTING_JOBS.
 */
public class ProviderStatus {
    public static final String ACCEPTING_JOBS = "accepting_jobs";

    private boolean acceptingJobs;
    private SharedPreferences sharedPreferences;
    private Context context;

    public ProviderStatus(Context context, int providerServer) {
        this.context = context;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        //Default state
        acceptingJobs = sharedPreferences.getBoolean(ACCEPTING_JOBS, true);
        // Every new instance writes the flag back to the stored value, so
        // isAcceptingJobsSet is always true once an instance exists.
        setIsAcceptingJobs(acceptingJobs);
        updateServer(context);

    }

    public boolean isAcceptingJobsSet() {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.contains(ACCEPTING_JOBS);
    }

    public boolean isAcceptingJobs() {
        return acceptingJobs;
    }

    /**
     * This does not notify the server; only the constructor does.
     */
    public void setIsAcceptingJobs(boolean enabled) {
        acceptingJobs = enabled;

        // Save the variable off in shared preferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ACCEPTING_JOBS, acceptingJobs);
        // The preference write is asynchronous; isAcceptingJobs reads the field, not the stored
        // value.
        editor.apply();
    }

    private void updateServer(Context context) {
        //Make Server call
        HashMap<String, Integer> params = new HashMap<>();

        // Sends 4 when accepting jobs and 3 otherwise. Called from the constructor, it sends the
        // stored state.
        int status = isAcceptingJobs() ? 4 : 3;
        params.put("status", status);

        // Both outcomes are ignored, so the local flag stays set even if the call fails.
        Server.getInstance().setAvailabilityStatus(UserAuth.getAuthToken(context), params).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }
}
