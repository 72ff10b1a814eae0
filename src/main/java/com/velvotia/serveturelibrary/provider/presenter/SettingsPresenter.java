/*
 * Backs the settings screen: it loads the user's profile, holds the choices the screen reports
 * through its click handlers, and on save writes local preferences to DataManager and sends
 * contact changes to the server. profileInfoManager and userProfile stay null until getProfileInfo
 * gets a successful response. Until then, saving leaves out the preferred-contact entry and
 * editCommunicationClick has no profile to pass on. Silence and pre-shift choices stay in memory
 * until saveCommunicationPreference runs, while the start and end time reminder toggles are
 * written at once. logout clears session and marketplace state only after the server confirms.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.provider.AddReminderEvent;
import com.velvotia.serveturelibrary.model.PreShiftReminderOptions;
import com.velvotia.serveturelibrary.model.ProfileInfoManager;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsPresenter  extends Presenter<ISettingsScreen,Void> {

    /**
     * Built from the last successful profile response; while it is null, save leaves out the
     * preferred-contact entry.
     */
    private ProfileInfoManager profileInfoManager;
    /**
     * Profile handed to the edit-profile screen; null until getProfileInfo succeeds.
     */
    private UserProfile userProfile;
    /**
     * Minutes from now that silence ends, set from the spinner position; save ignores it when
     * silenceIndefinitly is true.
     */
    private int silenceInMinutes = 0;
    private boolean silenceIndefinitly = false;
    /**
     * Pending pre-shift choices; save writes them as they stand, so if neither click handler ran
     * it stores false and 0.
     */
    private boolean preShiftReminderEnabled;
    private int preShiftReminderMinutes = 0;
    /**
     * Spinner index saved as selected_time so getDefaultSelection can restore it.
     */
    private int selectedSilenceItem;


    public SettingsPresenter(ISettingsScreen screen) {
        super(screen, null);
    }

    public void navigateBack () {
        screen.close();
    }

    /**
     * Fetches the profile with the stored auth token and no extra parameters. On a 2xx response it
     * rebuilds both cached profile objects and refreshes the screen. Non-2xx responses and network
     * failures are ignored, leaving earlier state in place.
     */
    public void getProfileInfo() {
        retrofit2.Call<ProfileInfoResponse> worksite = Server.getInstance().getProfileInfo(UserAuth.getAuthToken(screen.getContext()), new HashMap<>());

        worksite.enqueue(new Callback<ProfileInfoResponse>() {
            @Override
            public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                if (response.isSuccessful()){
                    ProfileInfoResponse response1 = response.body();
                    // The manager is rebuilt before updateUI so the screen reads the fresh data.
                    profileInfoManager = new ProfileInfoManager(response1.getProfileInfo());
                    userProfile = UserProfile.createFromProfileInfoResponse(response1);
                    screen.setEditProfileController(response1.getProfileInfo());
                    screen.updateUI(profileInfoManager);

                }

            }

            @Override
            public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Passes whatever userProfile holds, which is null if the profile has not loaded yet.
     */
    public void editCommunicationClick () {
        screen.startProviderEditProfileActivity(userProfile);
    }

    /**
     * Saves in two stages: local preferences go to DataManager synchronously, then contact changes
     * are sent to the server. The screen closes only when the server reports success; otherwise an
     * error dialog is shown if a message is available.
     */
    public void saveCommunicationPreference() {
        // Silence end is stored as an absolute time in milliseconds. Indefinite is stored as now
        // plus 100 years, so the comparison with the current time in getDefaultSelection keeps
        // treating it as active.
        if (silenceIndefinitly) {
            Calendar cal = (Calendar) Calendar.getInstance().clone();
            cal.add(Calendar.YEAR, 100);
            DataManager.putLongValueWithKey("silence", cal.getTimeInMillis());

        } else {
            // Example: position 2 gives 60 minutes, so the time one hour from now is stored.
            // Position 0 stores the current time, which has already passed by the next
            // getDefaultSelection call, so the spinner shows 0.
            Calendar cal = (Calendar) Calendar.getInstance().clone();
            cal.add(Calendar.MINUTE, silenceInMinutes);
            DataManager.putLongValueWithKey("silence", cal.getTimeInMillis());
        }
        DataManager.putIntegerValueWithKey("selected_time", selectedSilenceItem);
        DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes",preShiftReminderMinutes);
        DataManager.putBoolValueWithKey("pre_shift_reminder_enabled", preShiftReminderEnabled);

        // Posted before the server call, so listeners get the new pre-shift flag even if the
        // profile update later fails.
        EventBus.Companion.getInstance().putAddReminderEvent(new AddReminderEvent(preShiftReminderEnabled));

        //save contact values if editProfileFields are visible
        List<ProfileInfo> profileInfoList = new ArrayList<>();
        //contact preferences
        UserProfileDiff userProfileDiff = new UserProfileDiff(profileInfoList);

        //check if weather edit contact fields are visible
        if (screen.editContainerVisible()){
            // Email and phone are read from the screen's fields and added as raw Gson objects with
            // fixed attrib_id and name pairs.
            JsonObject emailObject = new JsonObject();
            emailObject.addProperty("attrib_id",18);
            emailObject.addProperty("name","email_address");
            emailObject.addProperty("value_text",screen.getEmailAddress());

            JsonObject phoneObject = new JsonObject();
            phoneObject.addProperty("attrib_id",17);
            phoneObject.addProperty("name","mobile_phone");
            phoneObject.addProperty("value_text",screen.getPhoneNumber());

            userProfileDiff.getProfileInfo().add(emailObject);
            userProfileDiff.getProfileInfo().add(phoneObject);
        }

        if (profileInfoManager != null) {
            // getInfo may return null; the attribute object is then still sent, with only
            // attrib_id and name.
            ProfileInfo preferredContactInfo = profileInfoManager.getInfo("pref_contact");
            profileInfoList.add(preferredContactInfo);


            JsonObject prefContsctObject = new JsonObject();
            prefContsctObject.addProperty("attrib_id",19);
            prefContsctObject.addProperty("name","pref_contact");

            // Maps the checkboxes to value_single_list: none 0, text 1, email 2, both 3. None is
            // tested first, and both before either alone. If no box is checked, no value is added
            // and the cached choice is left unchanged.
            if (preferredContactInfo != null) {
                if (screen.contactNoneIsChecked()) {
                    preferredContactInfo.clearSelectedChoices();
                    prefContsctObject.addProperty("value_single_list", 0);
                } else if (screen.contactTextIsChecked() && screen.contactEmailIsChecked()) {
                    preferredContactInfo.setSelectedChoice(LanguageManager.getInstance().getString(R.string.preferred_contact_both));
                    prefContsctObject.addProperty("value_single_list", 3);
                } else if (screen.contactTextIsChecked()) {
                    preferredContactInfo.setSelectedChoice(LanguageManager.getInstance().getString(R.string.preferred_contact_text));
                    prefContsctObject.addProperty("value_single_list", 1);
                } else if (screen.contactEmailIsChecked()) {
                    preferredContactInfo.setSelectedChoice(LanguageManager.getInstance().getString(R.string.preferred_contact_email));
                    prefContsctObject.addProperty("value_single_list", 2);
                }
            }
            userProfileDiff.getProfileInfo().add(prefContsctObject);
        }

        retrofit2.Call<BaseResponse> updateProfileCall = Server.getInstance().setProfileInfo(UserAuth.getAuthToken(screen.getContext()), userProfileDiff);

        updateProfileCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()){
                    if (response.body().isSuccess()){
                        screen.close();
                    } else {
                        if (response.body().getMessage() != null) {
                            ViewUtil.showTempErrorDialog(screen.getContext(), response.body().getMessage());
                        }
                    }
                } else {
                    // For non-2xx responses the error body is parsed as JSON and its message field
                    // is shown. An unreadable body, non-JSON text or a missing message key only
                    // prints a stack trace.
                    if (response.errorBody() != null) {
                        try {
                            ViewUtil.showTempErrorDialog(screen.getContext(), new JSONObject(response.errorBody().string()).getString("message"));
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Network failures show the throwable's message; with no message nothing is shown
                // and the screen stays open.
                if (t.getMessage() != null) {
                    ViewUtil.showTempErrorDialog(screen.getContext(), t.getMessage());
                }
            }
        });
    }

    public  ArrayAdapter<String> initSilenceSpinnerAdapter (int layout) {
        return silenceSpinnerAdapter(screen.getContext(), layout);
    }

    public static ArrayAdapter<String> silenceSpinnerAdapter(Context context, int layout) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                layout);
        // Labels are fixed, and their order is the position contract for silenceSpinnerClicked and
        // the saved selected_time: index 0 is not set and index 9 is indefinite.
        adapter.add("Not set");
        adapter.add("30 min");
        adapter.add("1 hour");
        adapter.add("4 hours");
        adapter.add("8 hours");
        adapter.add("10 hours");
        adapter.add("1 day");
        adapter.add("1 week");
        adapter.add("1 month");
        adapter.add("Indefinitely");
        return adapter;
    }

    /**
     * Returns the saved spinner index while the stored silence end is still in the future, else 0.
     */
    public static int getDefaultSelection() {
        if (DataManager.longValueWithKey("silence") < System.currentTimeMillis()) {
            return 0;
        } else {
            return DataManager.integerValueWithKey("selected_time");
        }
       }

    /**
     * Turns a spinner position into silence minutes, following the label order of
     * silenceSpinnerAdapter. A position outside 0 to 9 is still saved as selectedSilenceItem but
     * leaves silenceInMinutes as it was.
     */
    public void silenceSpinnerClicked(int position) {
        selectedSilenceItem = position;
        silenceIndefinitly = false;

        switch (position) {
            case 0:
                silenceInMinutes = 0;
                break;
            case 1:
                silenceInMinutes = 30;
                break;
            case 2:
                silenceInMinutes = 60;
                break;
            case 3:
                silenceInMinutes = 240;
                break;
            case 4:
                silenceInMinutes = 480;
                break;
            case 5:
                silenceInMinutes = 600;
                break;
            case 6:
                silenceInMinutes = 1440;
                break;
            case 7:
                silenceInMinutes = 10080;
                break;
            case 8:
                // 40320 minutes is 28 days (40320 / 1440), used for the one-month label.
                silenceInMinutes=40320;
                break;
            case 9:
                // silenceInMinutes keeps its previous value here; save ignores it when this flag
                // is set.
                silenceIndefinitly = true;
                break;
        }
    }

    /**
     * Flips the stored flag right away rather than at save, so leaving the screen without saving
     * still keeps this change.
     */
    public void startTimeReminderClicked() {
        DataManager.putBoolValueWithKey("start_time_reminder", !DataManager.boolValueWithKey("start_time_reminder"));
    }

    public void endTimeReminderClicked() {
        DataManager.putBoolValueWithKey("end_time_reminder", !DataManager.boolValueWithKey("end_time_reminder"));
    }

    /**
     * Only recorded here; saveCommunicationPreference writes it to DataManager and posts it on the
     * event bus.
     */
    public void preShiftReminderClicked(boolean newValue) {
        preShiftReminderEnabled = newValue;
    }

    /**
     * Titles are added in option order, so a spinner position maps back to the same option in
     * preShiftReminderSpinnerClicked and getPreShiftReminderItemTitleForPosition.
     */
    public ArrayAdapter<String> initPreShiftReminderSpinnerAdapter (int layout) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(screen.getContext(),
                layout);

        for (PreShiftReminderOptions.PreShiftReminderItem item : PreShiftReminderOptions.INSTANCE.getOptions()) {
            adapter.add(item.getTitle());
        }
        return adapter;
    }

    /**
     * position must be a valid index into the options list; the option's value, not its index, is
     * kept.
     */
    public void preShiftReminderSpinnerClicked(int position) {
        preShiftReminderMinutes = PreShiftReminderOptions.INSTANCE.getOptions().get(position).getValue();
    }

    /**
     * Reverse lookup that finds the index whose option value equals the saved minutes. A saved 0,
     * or a value with no matching option, falls back to index 0.
     */
    public int  getDefaultPreShiftSelection(){
        if (DataManager.integerValueWithKey("pre_shift_reminder_minutes")!=0){
            int savedValue = DataManager.integerValueWithKey("pre_shift_reminder_minutes");
            for (int i = 0; i < PreShiftReminderOptions.INSTANCE.getOptions().size(); i++) {
                if (PreShiftReminderOptions.INSTANCE.getOptions().get(i).getValue() == savedValue) {
                    return i;
                }
            }
        }
        return 0;
    }

    public String getPreShiftReminderItemTitleForPosition(int position){
        return PreShiftReminderOptions.INSTANCE.getOptions().get(position).getTitle();
    }

    /**
     * Local session state is cleared only when the response is 2xx and the body reports success. A
     * non-2xx response shows nothing and a network failure only prints its stack trace, so the
     * user stays signed in.
     */
    public void logout() {
        Context context = screen.getContext();

        retrofit2.Call<BaseResponse> response = Server.getInstance().logout(UserAuth.getAuthToken(context), "");

        response.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        // Clears session and auth, resets the selected marketplace to the default
                        // and drops its cached initial data and attributes, stops location
                        // service, and finally closes the screen.
                        SessionManager.getInstance().onLoggedOut();
                        UserAuth.signOut(context);
                        Config.getInstance().setSelectedMarketplace(Config.getInstance().getDefaultMarketplace());
                        Config.getInstance().setSelectedMarketplaceInitialDataResponse(null);
                        Config.getInstance().setSelectedMarketplaceInitialAttributesResponse(null);
                        stopLocationService(screen.getContext());
                        screen.cloeAndDestroy();
                    } else if (response.body().getMessage() != null) {
                        ViewUtil.showTempErrorDialog(context, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

}
