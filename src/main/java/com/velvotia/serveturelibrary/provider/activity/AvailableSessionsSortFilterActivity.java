/*
 * Builds one checkbox per profile skill and a date/distance radio pair, both set from
 * SessionManager's current choice. Apply reads the boxes back into SessionManager and finishes
 * with RESULT_OK. Cancel finishes without setting a result.
 */
package com.velvotia.serveturelibrary.provider.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.provider.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort (by date, or by distance from the worker's home) and skill filter of the offered work.
 * The choice is kept in SessionManager; RESULT_OK tells the caller to apply it.
 */
public class AvailableSessionsSortFilterActivity extends AppCompatActivity {

    private final List<CheckBox> skillBoxes = new ArrayList<>();
    private List<ListChoice> skills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_filter);
        SessionManager sessionManager = SessionManager.getInstance();
        ((RadioButton) findViewById(sessionManager.isSortByDistance() ? R.id.sort_by_distance : R.id.sort_by_date)).setChecked(true);

        skills = sessionManager.getProfileSkills();
        List<ListChoice> selected = sessionManager.getSelectedSkills();
        LinearLayout skillList = findViewById(R.id.filter_skills);
        if (skills != null) {
            for (ListChoice skill : skills) {
                CheckBox box = new CheckBox(this);
                box.setText(skill.getName());
                // Until a filter is saved, getSelectedSkills falls back to the profile skills, so
                // every box starts checked.
                box.setChecked(selected == null || selected.contains(skill));
                skillList.addView(box);
                skillBoxes.add(box);
            }
        }
        findViewById(R.id.sort_filter_apply).setOnClickListener(v -> apply());
        findViewById(R.id.sort_filter_cancel).setOnClickListener(v -> finish());
    }

    private void apply() {
        List<ListChoice> chosen = new ArrayList<>();
        // Box i belongs to skill i, because the boxes were added in the same loop over skills. If
        // no box is checked, an empty list is stored. Since it is not null, getSelectedSkills
        // keeps it and does not fall back to the profile skills.
        for (int i = 0; i < skillBoxes.size(); i++) {
            if (skillBoxes.get(i).isChecked()) chosen.add(skills.get(i));
        }
        // Distance sorting is on only when the distance button is checked, so leaving the date
        // button checked stores false.
        SessionManager.getInstance().setSortFilterOptions(chosen, ((RadioButton) findViewById(R.id.sort_by_distance)).isChecked());
        setResult(RESULT_OK);
        finish();
    }
}
