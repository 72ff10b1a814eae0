/*
 * Runs the settings screen: the contact details and preferred contact method, the shift reminder
 * and calendar switches, the two spinners, and logout. onCreate binds the views and routes user
 * actions to a SettingsPresenter, which calls back through the ISettingsScreen methods to read the
 * checkboxes and edit fields, fill the screen, or close it. The content area stays hidden behind a
 * loading view until updateUI receives a ProfileInfoManager. Reminder and calendar switches start
 * from values kept in DataManager and the default SharedPreferences. Reminder views are hidden
 * when the app settings JSON from Config turns reminders off.
 */
package com.velvotia.kellynow.provider.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.SipApplication;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.serveturelibrary.model.ProfileInfoManager;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.provider.model.EditProfileController;
import com.velvotia.serveturelibrary.provider.presenter.ISettingsScreen;
import com.velvotia.serveturelibrary.provider.presenter.SettingsPresenter;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Acts as the presenter's view and as the single checked-change listener shared by the three
 * preferred-contact checkboxes.
 */
public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ISettingsScreen {

    /**
     * Request code passed to startActivityForResult for the edit profile screen and matched again
     * in onActivityResult.
     */
    static final int EDIT_PROFILE_REQUEST = 1002;

    private SettingsPresenter presenter;

    private TextView mobile;
    private TextView email;
    private TextView tvPreferredContact, tvCommunicationsDescription, tvAllowCalendar, tvEndReminder, tvPreShiftReminder, tvStartTimeReminder;
    private Switch swStartTimeReminder;
    private Switch swPreShiftReminder, swEndTimeReminder, swAllowCalendar;
    private View loadingContent;
    private View content;
    private View editContainer;
    private EditText emailEditText;
    private EditText phoneEditText;
    private CheckBox contactText;
    private CheckBox contactEmail;
    private CheckBox contactNone;
    private View staticInfo;
    private Spinner silenceSpinner, preShiftReminderSpinner;
    private TextView preshiftReminderTitle;
    private RelativeLayout preShiftReminderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is built before any view lookup and receives this activity as its
        // ISettingsScreen, so its callbacks land on the methods below.
        this.presenter = new SettingsPresenter(this);

        setContentView(R.layout.activity_settings);

        Toolbar mToolbar = findViewById(io.intercom.android.R.id.toolbar);
        mToolbar.setNavigationOnClickListener(v -> presenter.navigateBack());

        mobile = findViewById(R.id.communications_mobile);
        email = findViewById(R.id.communications_email);
        Button editButton = findViewById(R.id.communications_edit);
        editButton.setBackgroundColor(ColorUtil.getPrimaryColor());

        tvPreferredContact = findViewById(R.id.textView83);
        tvCommunicationsDescription = findViewById(R.id.textView81);
        tvAllowCalendar = findViewById(R.id.tvAllowCalendar);
        tvEndReminder = findViewById(R.id.tvEndReminder);

        editContainer = findViewById(R.id.communications_edit_container);
        emailEditText = findViewById(R.id.communications_edit_email);
        phoneEditText = findViewById(R.id.communications_edit_phone);
        preShiftReminderLayout = findViewById(R.id.pre_shift_reminder_layout);

        swStartTimeReminder = findViewById(R.id.swStartTimeReminder);

        swStartTimeReminder.setOnClickListener(v -> {
            presenter.startTimeReminderClicked();
        });

        swEndTimeReminder = findViewById(R.id.swEndReminder);


        swEndTimeReminder.setOnClickListener(v -> {
            presenter.endTimeReminderClicked();
        });


        swPreShiftReminder = findViewById(R.id.swPreShiftReminder);

        // A checked-change listener fires for programmatic setChecked calls as well, such as the
        // one in initSwitchs.
        swPreShiftReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // isPressed is true only while the user is touching the switch, so the programmatic
            // setChecked in initSwitchs is not reported to the presenter as a user choice.
            if (swPreShiftReminder.isPressed()) {
                presenter.preShiftReminderClicked(isChecked);
            }

        });

        // Passes the stored pre-shift flag to the presenter at startup, so the presenter's state
        // matches the saved value before any user interaction.
        boolean radioReminderButtonState = DataManager.boolValueWithKey("pre_shift_reminder_enabled");
        presenter.preShiftReminderClicked(radioReminderButtonState);



        swAllowCalendar = findViewById(R.id.swAllowCalendar);

        // Must run after all four switches are looked up, since it sets each of their checked
        // states.
        initSwitchs();

        loadingContent = findViewById(R.id.communications_loading);
        content = findViewById(R.id.communications_content);
        contactText = findViewById(R.id.communications_contact_text);
        contactEmail = findViewById(R.id.communications_contact_email);
        contactNone = findViewById(R.id.communications_contact_none);
        staticInfo = findViewById(R.id.communications_info_static);

        final TextView silenceTitle = findViewById(R.id.silence_notifications_title);
        silenceTitle.setText(LanguageManager.getInstance().getString(R.string.preferred_contact_silence_notifications));

        silenceSpinner = findViewById(R.id.silence_spinner);

        silenceSpinner.setAdapter(presenter.initSilenceSpinnerAdapter(
                R.layout.support_simple_spinner_dropdown_item));

        // The default position is applied before the selection listener is registered below.
        silenceSpinner.setSelection(presenter.getDefaultSelection());

        silenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presenter.silenceSpinnerClicked(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        preshiftReminderTitle = findViewById(R.id.pre_shift_reminder);

        preShiftReminderSpinner = findViewById(R.id.pre_shift_reminder_spinner);

        preShiftReminderSpinner.setAdapter(presenter.initPreShiftReminderSpinnerAdapter(
                R.layout.support_simple_spinner_dropdown_item));

        preShiftReminderSpinner.setSelection(presenter.getDefaultPreShiftSelection());

        preShiftReminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presenter.preShiftReminderSpinnerClicked(position);

                // Rewrites the reminder label from the chosen entry's title, so the label follows
                // the spinner as it changes.
                tvPreShiftReminder.setText(LanguageManager.getInstance().getString(R.string.time_shift_reminder_title, presenter.getPreShiftReminderItemTitleForPosition(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The spinner listener above writes to this field, so it must be assigned before the
        // spinner delivers a selection callback.
        tvPreShiftReminder = findViewById(R.id.tv_pre_shift_reminder);


        // Show the loading state until the profile info is loaded
        content.setVisibility(View.GONE);
        loadingContent.setVisibility(View.VISIBLE);

        Button save = findViewById(R.id.communications_save);
        save.setOnClickListener(view -> presenter.saveCommunicationPreference());

        Button logout = findViewById(R.id.settings_logout);
        // Logout runs only when the confirmation dialog's positive button is pressed; cancelling
        // leaves the screen as it is.
        logout.setOnClickListener(view -> ViewUtil.showConfirmationMessage(null,
                LanguageManager.getInstance().getString(R.string.logout_warning_message),
                LanguageManager.getInstance().getString(R.string.logout_warning_positive_button),
                LanguageManager.getInstance().getString(R.string.logout_warning_negative_button), new ViewUtil.DialogChoiceListener() {
                    @Override
                    public void onOkClicked() {
                        presenter.logout();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                }, getContext(), false));

        editButton.setText(LanguageManager.getInstance().getString(R.string.edit_button));

        editButton.setOnClickListener(view -> presenter.editCommunicationClick());

        mToolbar.setTitle(LanguageManager.getInstance().getString(R.string.action_settings));

        tvPreferredContact.setText(LanguageManager.getInstance().getString(R.string.preferred_contact_title));
        tvCommunicationsDescription.setText(LanguageManager.getInstance().getString(R.string.communications_description));

        contactText.setText(LanguageManager.getInstance().getString(R.string.registration_personal_text));
        contactEmail.setText(LanguageManager.getInstance().getString(R.string.registration_personal_email));
        contactNone.setText(LanguageManager.getInstance().getString(R.string.preferred_contact_none));
        tvAllowCalendar.setText(LanguageManager.getInstance().getString(R.string.save_jobs_to_calendar));

        save.setText(LanguageManager.getInstance().getString(R.string.save_button));


        // These listeners are attached before getProfileInfo, so the setChecked calls in updateUI
        // also go through the exclusivity rule in onCheckedChanged.
        contactNone.setOnCheckedChangeListener(this);
        contactEmail.setOnCheckedChangeListener(this);
        contactText.setOnCheckedChangeListener(this);

        // Starts loading the profile; the loading view shown above stays up until updateUI hides
        // it.
        presenter.getProfileInfo();

        checkForReminderVisibility();
    }

    /**
     * Binds the calendar switch to the "save_to_calendar" preference, which defaults to true when
     * it has never been stored.
     */
    private void initCalenderSwitcher(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        boolean boolValue = pref.getBoolean("save_to_calendar", true);

        swAllowCalendar.setChecked(boolValue);

        swAllowCalendar.setOnClickListener(v -> {
            // The click flips the stored preference rather than reading the switch, so the
            // preference and the switch each toggle once per tap.
            boolean state = pref.getBoolean("save_to_calendar", true);

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("save_to_calendar", !state);
            // commit writes synchronously, unlike apply, so a read made straight after the click
            // sees the new value.
            editor.commit();// Make sure it has set the variable before next call

        });
    }

    /**
     * Each stored reminder flag defaults to true, so a fresh install shows all three reminder
     * switches turned on.
     */
    private void initSwitchs() {
        swPreShiftReminder.setChecked(DataManager.boolValueWithKey("pre_shift_reminder_enabled", true));

        swEndTimeReminder.setChecked(DataManager.boolValueWithKey("end_time_reminder", true));

        swStartTimeReminder.setChecked(DataManager.boolValueWithKey("start_time_reminder", true));

        initCalenderSwitcher();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful edit profile result also closes this screen, returning the user past
        // settings.
        if (requestCode == EDIT_PROFILE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                this.finish();
            }

        }
    }

    @Override
    public void showLoadingBar() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void hideLoadingBar() {
        throw new UnsupportedOperationException();
    }

    /**
     * Fills the screen from the loaded profile and switches from the loading view to the content.
     */
    @Override
    public void updateUI(ProfileInfoManager manager) {
        loadingContent.setVisibility(View.GONE);

        content.setVisibility(View.VISIBLE);

        // With no stored mobile number, the label keeps only its prefix and the edit field is
        // cleared instead of showing a formatted null.
        if (manager.get("mobile_phone") != null) {
            mobile.setText(LanguageManager.getInstance().getString(R.string.communications_mobile) + " " + PhoneNumberUtils.formatNumber(manager.get("mobile_phone")));
            phoneEditText.setText(PhoneNumberUtils.formatNumber(manager.get("mobile_phone")));
        } else {
            mobile.setText(LanguageManager.getInstance().getString(R.string.communications_mobile) + " ");
            phoneEditText.setText("");
        }

        email.setText(LanguageManager.getInstance().getString(R.string.communications_email) + " " + manager.get("email_address"));
        emailEditText.setText(manager.get("email_address"));

        // Get current selection
        String currentSelection = manager.getSelectedListChoice("pref_contact");

        // The stored choice is compared with localized strings, so it must use the same wording as
        // the current language. For example, the "both" text checks text and email; checking text
        // clears none through onCheckedChanged.
        if (currentSelection != null) {

            if (currentSelection.equals(LanguageManager.getInstance().getString(R.string.preferred_contact_text))) {
                contactText.setChecked(true);

            } else if (currentSelection.equals(LanguageManager.getInstance().getString(R.string.preferred_contact_email))) {
                contactEmail.setChecked(true);

            } else if (currentSelection.equals(LanguageManager.getInstance().getString(R.string.preferred_contact_both))) {
                contactText.setChecked(true);
                contactEmail.setChecked(true);

            } else {
                // Any value that matches none of the three known choices falls back to none.
                contactNone.setChecked(true);
            }
        } else {
            // Preselect none
            contactNone.setChecked(true);
        }
    }

    @Override
    public void setEditProfileController(List<ProfileInfo> editData) {
        // The controller is stored on the application object, where other screens can reach it.
        EditProfileController controller = new EditProfileController(editData);
        ((SipApplication) getApplication()).setEditProfileController(controller);
    }

    @Override
    public void startProviderEditProfileActivity(UserProfile userProfile) {
        Intent intent = new Intent(this, ProviderEditProfileActivity.class);
        // The profile is passed as an extra under "user_profile", and the request code lets
        // onActivityResult recognise the result.
        intent.putExtra("user_profile", userProfile);
        startActivityForResult(intent, EDIT_PROFILE_REQUEST);
    }

    @Override
    public boolean contactNoneIsChecked() {
        return contactNone.isChecked();
    }

    @Override
    public boolean contactTextIsChecked() {
        return contactText.isChecked();
    }

    @Override
    public boolean contactEmailIsChecked() {
        return contactEmail.isChecked();
    }

    /**
     * Returns true only when the edit container is VISIBLE; INVISIBLE and GONE both count as
     * hidden.
     */
    @Override
    public boolean editContainerVisible() {
        return editContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public String getEmailAddress() {
        // Whitespace is trimmed from both edit fields, so an input of only spaces is returned as
        // an empty string.
        return emailEditText.getText().toString().trim();
    }

    @Override
    public String getPhoneNumber() {
        return phoneEditText.getText().toString().trim();
    }

    @Override
    public void cloeAndDestroy() {
        // RESULT_OK is set before finish so the calling screen receives it.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Keeps "none" exclusive of the other two. Checking none clears text and email; checking text
     * or email clears none. Unchecking any box changes nothing else, so all three can end up
     * unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == contactNone && b) {
            contactText.setChecked(false);
            contactEmail.setChecked(false);
        } else if ((compoundButton == contactEmail || compoundButton == contactText) && b) {
            contactNone.setChecked(false);
        }
    }


    /**
     * Hides the pre-shift reminder controls when the current marketplace's app settings turn
     * reminders off.
     */
    private void checkForReminderVisibility() {

        InitialDataResponse initialDataResponse;

        // With several marketplaces, the selected marketplace's initial data is used; otherwise
        // the default initial data is used.
        if (Config.getInstance().isMultiMarketplace()) {
            initialDataResponse = Config.getInstance().getSelectedMarketplaceInitialDataResponse();
        } else {
            initialDataResponse = Config.getInstance().getDefaultInitialDataResponse();

        }

        if (initialDataResponse == null) {
            // default to showing reminder options
            return;
        }

        if (initialDataResponse.getGeneralName("app_settings") != null) {
            String appSettingsJson = initialDataResponse.getGeneralName("app_settings").getData_content();
            // Gson maps the JSON object to a LinkedTreeMap, and a JSON true or false becomes a
            // Boolean value in that map.
            Type type = new TypeToken<LinkedTreeMap<String, Object>>() {}.getType();
            Gson gson = new Gson();
            LinkedTreeMap<String, Object> appSettings = gson.fromJson(appSettingsJson, type);

            // A missing key leaves the reminder views visible, so only an explicit false hides
            // them.
            if (appSettings.get("is_reminder_enabled") != null) {
                if (!(Boolean) appSettings.get("is_reminder_enabled")) {
                    // hide reminder options
                    preShiftReminderLayout.setVisibility(View.GONE);
                    preShiftReminderSpinner.setVisibility(View.GONE);
                    tvPreShiftReminder.setVisibility(View.GONE);
                    preshiftReminderTitle.setVisibility(View.GONE);
                }
            }
        }
    }

}
