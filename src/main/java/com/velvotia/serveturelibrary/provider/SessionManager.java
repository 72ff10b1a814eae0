package com.velvotia.serveturelibrary.provider;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.SubmissionTrackerStep;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.GeneralData;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The signed-in worker of this run of the app: profile, profile answer and position.
 */
public class SessionManager {
    private static SessionManager instance;

    private Context context;
    private UserProfile currentUser;
    private ProfileInfoResponse currentUserResponse;
    private LatLng userLatLng;
    private List<ListChoice> filterSkills;
    private boolean sortByDistance = true;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onLoggedIn(UserProfile userProfile) {
        currentUser = userProfile;
    }

    public void onLoggedOut() {
        currentUser = null;
        currentUserResponse = null;
        userLatLng = null;
        filterSkills = null;
    }

    public UserProfile getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUserResponse(ProfileInfoResponse response) {
        currentUserResponse = response;
    }

    public ProfileInfoResponse getCurrentUserResponse() {
        return currentUserResponse;
    }

    public void setUserLatLng(LatLng latLng) {
        userLatLng = latLng;
    }

    /**
     * The point available work is sorted by distance from: the worker's home position, null
     * while unknown (work is then sorted by date).
     */
    public LatLng getLocationBySortOption() {
        return sortByDistance ? userLatLng : null;
    }

    /**
     * Set on the sort and filter screen: the skills the offered work is filtered by, and whether
     * it is sorted by distance (else by date).
     */
    public void setSortFilterOptions(List<ListChoice> skills, boolean byDistance) {
        filterSkills = skills;
        sortByDistance = byDistance;
    }

    public boolean isSortByDistance() {
        return sortByDistance;
    }

    /**
     * The skills offered work is filtered by: those picked on the sort and filter screen, else
     * the worker's profile skills.
     */
    public List<ListChoice> getSelectedSkills() {
        return filterSkills != null ? filterSkills : getProfileSkills();
    }

    /**
     * The skills the worker chose in the profile; null before the profile is loaded.
     */
    public List<ListChoice> getProfileSkills() {
        if (currentUserResponse == null || currentUserResponse.getProfileInfo() == null) return null;
        List<ListChoice> skills = new ArrayList<>();
        for (ProfileInfo info : currentUserResponse.getProfileInfo()) {
            if (Constants.SKILL_ATTRIBUTE_NAME.equals(info.getName()) && info.getChoiceList() != null) {
                for (ListChoice choice : info.getChoiceList()) {
                    if (choice.isSelected()) skills.add(choice);
                }
            }
        }
        return skills;
    }

    /**
     * The steps of the application tracker, from the app settings' "submission_tracker" list.
     */
    public List<SubmissionTrackerStep> getSubmissionTrackerSteps() {
        InitialDataResponse data = Config.getInstance().getSelectedMarketplaceInitialDataResponse() != null
                ? Config.getInstance().getSelectedMarketplaceInitialDataResponse() : Config.getInstance().getDefaultInitialDataResponse();
        GeneralData settings = data != null ? data.getGeneralName("app_settings") : null;
        if (settings == null || settings.getData_content() == null) return null;
        JsonElement steps = JsonParser.parseString(settings.getData_content()).getAsJsonObject()
                .get(Constants.APP_SETTINGS_SUBMISSION_TRACKER);
        if (steps == null || !steps.isJsonArray()) return null;
        return Arrays.asList(new Gson().fromJson(steps, SubmissionTrackerStep[].class));
    }
}
