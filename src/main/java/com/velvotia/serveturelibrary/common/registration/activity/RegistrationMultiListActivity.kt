/*
 * Shows ListChoice items from the intent as a checkable list under the intent's title, starting
 * from each item's isSelected. Because the result is set in onBackPressed, leaving by back, by the
 * toolbar arrow or by submit all return RESULT_OK with the ids of the checked items, never a
 * cancel.
 */
package com.velvotia.serveturelibrary.common.registration.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.ListChoice

/**
 * Picks several of the `items` choices (titled `title`); leaving returns the ids of the checked
 * ones under `list_choices`.
 */
class RegistrationMultiListActivity : AppCompatActivity() {

    private var choices: List<ListChoice> = emptyList()
    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_multi_list)

        // A missing extra gives an empty list and an empty screen.
        choices = intent.getParcelableArrayListExtra<ListChoice>("items") ?: emptyList()
        findViewById<Toolbar>(R.id.toolbar).apply {
            title = intent.getStringExtra("title")
            setNavigationIcon(R.drawable.ic_navigate_before_white_24dp)
            setNavigationOnClickListener { onBackPressed() }
        }

        listView = findViewById(R.id.lv_choices)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, choices.map { it.name })
        // ListView positions match indices in choices, which onBackPressed relies on when mapping
        // checks back to ids.
        choices.forEachIndexed { index, choice -> listView.setItemChecked(index, choice.isSelected) }

        findViewById<Button>(R.id.submit).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        val checked = listView.checkedItemPositions
        // checkedItemPositions returns false for positions never checked. For example, with ids 5,
        // 8 and 9 and positions 0 and 2 checked, the result is [5, 9].
        val ids = ArrayList(choices.filterIndexed { index, _ -> checked.get(index) }.map { it.id })
        // setResult must come before super.onBackPressed, which finishes the activity.
        setResult(Activity.RESULT_OK, Intent().putIntegerArrayListExtra("list_choices", ids))
        super.onBackPressed()
    }
}
