package com.velvotia.serveturelibrary.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R

/**
 * Weekly availability grid: a row per day (keys 1 to 7 = Sunday to Saturday), one part of day
 * each; ticking a part replaces the day's earlier one, unticking clears the day.
 */
class PreferenceMenuAdapter(val selectedAvailabilities: MutableMap<Int, PartOfDay>) :
        RecyclerView.Adapter<PreferenceMenuAdapter.DayHolder>() {

    /** label is how the part reads in the availability choices, e.g. "Monday Early Mornings". */
    enum class PartOfDay(val label: String) { DAWN("Early Mornings"), DAY("Midday"), NIGHT("Evenings"), ALL_DAY("All Day") }

    class DayHolder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
        val day: TextView = view.findViewById(R.id.tv_preference_day)
        val parts: List<CheckBox> = PartOfDay.values().map { part ->
            CheckBox(view.context).apply { text = part.label; view.addView(this) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            DayHolder(LayoutInflater.from(parent.context).inflate(R.layout.preference_menu_day, parent, false) as LinearLayout)

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        val key = position + 1
        holder.day.text = DAYS[position]
        holder.parts.forEachIndexed { i, box ->
            box.setOnCheckedChangeListener(null)
            box.isChecked = selectedAvailabilities[key] == PartOfDay.values()[i]
            box.setOnCheckedChangeListener { _, checked ->
                if (checked) selectedAvailabilities[key] = PartOfDay.values()[i] else selectedAvailabilities.remove(key)
                holder.itemView.post { notifyItemChanged(position) }
            }
        }
    }

    override fun getItemCount() = DAYS.size

    companion object {
        val DAYS = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
    }
}
