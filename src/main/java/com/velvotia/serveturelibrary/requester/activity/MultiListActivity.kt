/*
 * Edits the selection flags of a list of ListChoice objects in place. Each row's checkbox writes
 * straight into its own choice, and the Done menu item returns the whole list. When the screen is
 * recreated, the list comes from the saved state; otherwise it comes from the launching intent.
 */
package com.velvotia.serveturelibrary.requester.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.ListChoice

/**
 * Lets the user tick any of the "items" choices; Done returns all of them, with their selection,
 * as "list_choice". Back returns nothing.
 */
class MultiListActivity : AppCompatActivity() {

    private var items: ArrayList<ListChoice> = ArrayList()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the choices with their current flags. onCreate prefers this saved list over the
        // intent, so a rotation does not reset the ticks.
        outState.putParcelableArrayList("items", items)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recycler_with_action_bar)
        // Tries saved state first, then the intent, then an empty list. A missing extra therefore
        // shows an empty list instead of failing.
        items = savedInstanceState?.getParcelableArrayList<ListChoice>("items")
            ?: intent.getParcelableArrayListExtra<ListChoice>("items") ?: ArrayList()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = intent.getStringExtra("title")
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The menu item is added in code. It is the only item, so the click listener below does
        // not check which one was tapped.
        toolbar.menu.add(R.string.multi_list_done).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
        toolbar.setOnMenuItemClickListener {
            // Returns every choice, ticked or not. The caller reads isSelected to learn the
            // selection.
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("list_choice", items))
            finish()
            true
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_with_ab)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_multi_choice, parent, false)) {}

            override fun getItemCount(): Int = items.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val choice = items[position]
                val checkBox = holder.itemView.findViewById<CheckBox>(R.id.multi_choice_check)
                // The old listener must be removed before isChecked is set. Otherwise setting the
                // state on a recycled row would write this choice's value into the choice the row
                // showed before.
                checkBox.setOnCheckedChangeListener(null)
                checkBox.text = choice.name
                checkBox.isChecked = choice.isSelected
                checkBox.setOnCheckedChangeListener { _, checked -> choice.isSelected = checked }
            }
        }
    }
}
