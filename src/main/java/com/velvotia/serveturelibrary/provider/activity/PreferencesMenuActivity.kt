/*
 * Shows the configured job preference fields in a dynamic field fragment and a weekly availability
 * list in a RecyclerView. onCreate asks the presenter for the profile. The overridden
 * PreferencesMenuScreen methods then receive the field manager, the availability field and the
 * request to show the availability layout. Save hands the adapter's day-to-part map to the
 * presenter. setResultForSelection returns a field to the caller under "dynamic_field".
 */
package com.velvotia.serveturelibrary.provider.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.FrameworkBaseActivity
import com.velvotia.serveturelibrary.adapter.PreferenceMenuAdapter
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField
import com.velvotia.serveturelibrary.provider.presenter.PreferencesMenuPresenter
import com.velvotia.serveturelibrary.provider.presenter.PreferencesMenuScreen

/**
 * Job preferences from the Home menu: the configured preference fields and the weekly
 * availability, saved to the profile together.
 */
class PreferencesMenuActivity : FrameworkBaseActivity(), PreferencesMenuScreen {
    private val presenter = PreferencesMenuPresenter(this)
    /**
     * Starts empty, keyed by day number. setSelectedAvailabilities fills this map, and the save
     * button sends the same map.
     */
    private val adapter = PreferenceMenuAdapter(HashMap())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences_menu)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Job preferences"
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv_availability).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_availability).adapter = adapter
        findViewById<Button>(R.id.btn_save_preferences).setOnClickListener { presenter.saveProfileData(adapter.selectedAvailabilities) }
        presenter.getProfileInfo()
    }

    override fun setDynamicFragment(dynamicFieldManager: DynamicFieldManager) {
        (supportFragmentManager.findFragmentById(R.id.preferences_dynamic_fragment) as DynamicFieldFragment).setDynamicFieldManager(dynamicFieldManager)
    }

    /** Reads choices named "<day> <part>", e.g. "Monday Early Mornings"; a later part of the same day wins. */
    override fun setSelectedAvailabilities(field: DynamicField) {
        for (choice in (field as MultiListDynamicField).choiceList.filter { it.isSelected }) {
            // The day is the 1-based position of the first word in DAYS. A first word not in DAYS
            // gives indexOf -1, so day is 0 and the choice is skipped. For "Monday Early
            // Mornings", day is Monday's index plus one and part is the PartOfDay labelled "Early
            // Mornings".
            val day = PreferenceMenuAdapter.DAYS.indexOf(choice.name.substringBefore(" ")) + 1
            val part = PreferenceMenuAdapter.PartOfDay.values().firstOrNull { it.label == choice.name.substringAfter(" ") }
            if (day > 0 && part != null) adapter.selectedAvailabilities[day] = part
        }
        // The list is refreshed once, after all selected choices are applied.
        adapter.notifyDataSetChanged()
    }

    override fun showAvailabilityLayout() {
        findViewById<View>(R.id.availability_layout).visibility = View.VISIBLE
    }

    override fun setResultForSelection(field: DynamicField) {
        setResult(RESULT_OK, Intent().putExtra("dynamic_field", field))
    }
}
