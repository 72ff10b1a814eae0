/*
 * Collects the professional step of provider registration: a biography, a travel-distance field,
 * and four multi-choice lists (languages, specialties, licensed states, vaccinations). Tapping a
 * list row opens RegistrationMultiListActivity with that list's choices and a request code. The
 * integer list that comes back is stored in the host activity's RegistrationManager, and a summary
 * read back from the manager is shown under the row. The manager is fetched in onActivityCreated,
 * so the click and result handlers rely on that having run. The next button validates the
 * biography, then either moves the activity to the payment step or scrolls to the top and shows
 * the error view.
 */
package com.velvotia.kellynow.provider.fragment.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.provider.activity.registration.RegisterActivity;
import com.velvotia.serveturelibrary.common.registration.activity.RegistrationMultiListActivity;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.registration.RegistrationManager;
import com.velvotia.serveturelibrary.provider.view.RegistrationErrorView;

import java.util.ArrayList;
import java.util.List;

public class RegisterProfessionalFragment extends RegisterValidationFragment implements View.OnClickListener {
    /**
     * onActivityResult switches on these codes to decide which list a returned selection belongs
     * to, so each of the four must stay distinct.
     */
    public static final int KEY_ATTRIBUTES_OFFERED_REQUEST = 8;
    public static final int SPECIALTIES_REQUEST = 9;
    public static final int STATES_LICENSED_REQUEST = 16;
    public static final int VACCINATIONS_REQUEST = 17;

    /**
     * Owned by the host RegisterActivity and shared with its other steps; it stays null until
     * onActivityCreated runs.
     */
    private RegistrationManager registrationManager;
    private RegisterActivity activity;

    private EditText bioText;
    private View languages;
    private View specialties;
    private TextView selectedSpecialties;
    private TextView selectedKeyAttributes;
    private TextView selectedStates;
    private TextView selectedVaccinations;
    private View statesLicensedFrame;
    private View vaccinationsFrame;
    private EditText maxTravelDistance;
    private ScrollView scrollView;
    private RegistrationErrorView errorView;

    public RegisterProfessionalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the layout's root are not applied from
        // container.
        View view = inflater.inflate(R.layout.provider_register_professional, null);

        languages = view.findViewById(R.id.register_languages_offered);
        specialties = view.findViewById(R.id.register_specialties);
        bioText = view.findViewById(R.id.register_bio);
        statesLicensedFrame = view.findViewById(R.id.register_stats_license);
        vaccinationsFrame = view.findViewById(R.id.register_medical_vaccinations);
        maxTravelDistance = view.findViewById(R.id.register_max_travel_distance);
        // The languages summary lives in selectedKeyAttributes; both onActivityCreated and the
        // KEY_ATTRIBUTES_OFFERED_REQUEST result fill it from the manager's selected languages.
        selectedKeyAttributes = view.findViewById(R.id.register_selected_languages);
        selectedSpecialties = view.findViewById(R.id.register_selected_specialties);
        selectedStates = view.findViewById(R.id.register_selected_states);
        selectedVaccinations = view.findViewById(R.id.register_selected_vaccinations);
        scrollView = view.findViewById(R.id.register_professional_content);
        errorView = view.findViewById(R.id.registration_error_view);

        Button btn = view.findViewById(R.id.register_next_step);
        // The next button gets its own listener because the fragment's onClick switch only covers
        // the four list rows.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        // All four rows share the fragment as their listener, and onClick tells them apart by view
        // id.
        languages.setOnClickListener(this);
        specialties.setOnClickListener(this);
        statesLicensedFrame.setOnClickListener(this);
        vaccinationsFrame.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a RegisterActivity; any other host throws
        // ClassCastException here.
        activity = (RegisterActivity) getActivity();
        registrationManager = activity.getRegistrationManager();

        // Rebuilds the summaries from choices the manager already holds, so earlier selections
        // show again when this view is recreated.
        setSelectedText(selectedKeyAttributes, registrationManager.getSelectedLanguages());
        setSelectedText(selectedSpecialties, registrationManager.getSelectedSpecialties());
        setSelectedText(selectedStates, registrationManager.getSelectedStates());
        setSelectedText(selectedVaccinations, registrationManager.getSelectedVaccinations());
    }

    @Override
    public void onClick(View v) {
        // A view id outside the four cases falls through and does nothing.
        switch (v.getId()) {
            case R.id.register_languages_offered:
                startMultiListActivity(registrationManager.getToLanguagesList(), "Select Languages Offered", KEY_ATTRIBUTES_OFFERED_REQUEST);
                break;

            case R.id.register_specialties:
                startMultiListActivity(registrationManager.getSpecialties(), "Select Specialties", SPECIALTIES_REQUEST);
                break;

            case R.id.register_stats_license:
                startMultiListActivity(registrationManager.getStatesLicensed(), "Select Registered States", STATES_LICENSED_REQUEST);
                break;

            case R.id.register_medical_vaccinations:
                startMultiListActivity(registrationManager.getVaccinations(), "Select Vaccinations", VACCINATIONS_REQUEST);
                break;
        }
    }

    /**
     * Validation runs first because it writes the biography into the manager and colors error
     * fields before the activity moves on.
     */
    private void onNextClick() {
        if (validateAndResolveFields()) {
            activity.showPaymentFragment();
            errorView.setVisibility(View.GONE);
        } else {
            // Scrolls back to the top before the error view is made visible.
            scrollView.scrollTo(0, 0);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The choices are copied into a new ArrayList because putParcelableArrayListExtra takes an
     * ArrayList. Calling startActivityForResult on the fragment routes the result back to this
     * fragment's onActivityResult.
     */
    private void startMultiListActivity(List<ListChoice> choices, String title, int requestCode) {
        Intent i = new Intent(getActivity(), RegistrationMultiListActivity.class);
        i.putParcelableArrayListExtra("items", new ArrayList<>(choices));
        i.putExtra("title", title);
        startActivityForResult(i, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancel, leaves the manager and the summaries unchanged.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<Integer> choicesList = data.getIntegerArrayListExtra("list_choices");

            // Each case stores the returned list, then re-reads the summary from the manager, so
            // the text shows what the manager kept rather than the raw integers.
            switch (requestCode) {
                case KEY_ATTRIBUTES_OFFERED_REQUEST:
                    registrationManager.setSelectedKeyAttributes(choicesList);
                    setSelectedText(selectedKeyAttributes, registrationManager.getSelectedLanguages());
                    break;

                case SPECIALTIES_REQUEST:
                    registrationManager.setSelectedSpecialties(choicesList);
                    setSelectedText(selectedSpecialties, registrationManager.getSelectedSpecialties());
                    break;

                case STATES_LICENSED_REQUEST:
                    registrationManager.setSelectedStateLicenses(choicesList);
                    setSelectedText(selectedStates, registrationManager.getSelectedStates());
                    break;

                case VACCINATIONS_REQUEST:
                    registrationManager.setSelectedVaccinations(choicesList);
                    setSelectedText(selectedVaccinations, registrationManager.getSelectedVaccinations());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Only the biography is checked here. An empty bio or one of 1024 characters records its view
     * id as an error; a 500-character bio is handed to the manager as "biography".
     */
    private boolean validateAndResolveFields() {
        boolean validated = true;
        List<Integer> errors = new ArrayList<>();
        String text;

        // Bio, up to 1023 characters
        text = bioText.getText().toString();
        if (!text.isEmpty() && text.length() <= 1023) {
            registrationManager.resolveTextItem(text, "biography");
        } else {
            // The error is keyed by view id so that setErrorStates can match it against the views
            // tagged "validation".
            errors.add(bioText.getId());
            validated = false;
        }

        if (!validated)
            setErrorStates(errors);

        return validated;
    }

    /**
     * A null or empty summary hides the text view, so an empty selection leaves no blank line
     * under its row.
     */
    private void setSelectedText(TextView textView, String selection) {
        if (selection != null && !selection.isEmpty()) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(selection);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
