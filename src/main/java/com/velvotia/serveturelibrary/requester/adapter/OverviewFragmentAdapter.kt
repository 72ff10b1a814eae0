/*
 * Renders the attributes the controller currently shows and writes each edit back into the
 * controller's resolvedAttributes, keyed by attribute id. The form state therefore lives in the
 * controller, not in the rows. Each bind first resets the row and then enables the one editor that
 * matches the attribute type. Dialogs store their result through controller.putResolvedAttribute,
 * while list screens are launched through controller.startActivityForAttribute and their results
 * are not handled here. notifyAttributesDataChanged must be called after the controller changes
 * its shown attributes, because this adapter keeps its own reference to them.
 */
package com.velvotia.serveturelibrary.requester.adapter

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.Attribute
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.SingleChoiceItem
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.CountResolvedAttribute
import com.velvotia.serveturelibrary.requester.activity.MultiListActivity
import com.velvotia.serveturelibrary.requester.activity.SingleListWithExtraOptionActivity
import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController
import com.velvotia.serveturelibrary.util.Constants
import com.velvotia.serveturelibrary.view.CountView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The new-request form: one row per attribute shown for the current "when" type. Counts and texts
 * are edited in the row; dates and times open a picker, lists open a list screen.
 */
class OverviewFragmentAdapter(private val controller: AttributeCollectionController, private val context: Context?) :
    RecyclerView.Adapter<OverviewFragmentAdapter.ViewHolder>() {

    /**
     * A snapshot taken at construction. It changes only through notifyAttributesDataChanged.
     */
    private var attributes: List<Attribute> = controller.shownAttributes

    fun notifyAttributesDataChanged() {
        attributes = controller.shownAttributes
        notifyDataSetChanged()
    }

    /**
     * The rows start no background work, so there is nothing to cancel when the form goes away.
     */
    fun clearDisposables() {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_request_attribute, parent, false))

    override fun getItemCount(): Int = attributes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val attribute = attributes[position]
        // The stored value for this attribute, or null when nothing has been entered yet. Each
        // branch casts it to the type it expects and shows an empty value when the cast fails.
        val resolved = controller.resolvedAttributes[attribute.attributeId]?.resolvedData
        holder.title.text = attribute.displayName
        // Rows are recycled, so all three editors are hidden and every listener is removed before
        // the branch for this type sets up its own. Otherwise a text watcher left from an earlier
        // text row would write into this row's attribute.
        holder.value.visibility = View.GONE
        holder.count.visibility = View.GONE
        holder.text.visibility = View.GONE
        holder.itemView.setOnClickListener(null)
        // The watcher is kept in the EditText's tag so it can be removed on the next bind. An
        // EditText can hold several watchers at once, so they would otherwise pile up.
        holder.text.tag?.let { holder.text.removeTextChangedListener(it as TextWatcher) }
        holder.count.setOnCountChangedListener(null)
        when (attribute.type) {
            "count" -> {
                holder.count.visibility = View.VISIBLE
                // A max of 0 or less means no upper limit, and the step is at least 1. For
                // example, min 1, max 0 and inc 0 give a range of 1 to Int.MAX_VALUE in steps of
                // 1.
                holder.count.setRange(attribute.minAmount, if (attribute.maxAmount > 0) attribute.maxAmount else Int.MAX_VALUE, Math.max(1, attribute.incAmount))
                // A stored Int takes precedence over the attribute's default count.
                holder.count.setCount(resolved as? Int ?: attribute.defaultCount)
                holder.count.setOnCountChangedListener {
                    // Each change replaces the stored entry with a new CountResolvedAttribute
                    // rather than updating the old one.
                    controller.resolvedAttributes[attribute.attributeId] = CountResolvedAttribute(attribute, it)
                }
            }
            "date", "date_range", "date_time", "time" -> {
                holder.value.visibility = View.VISIBLE
                // All four date kinds share one text display. The pattern depends on the type, as
                // chosen in format.
                holder.value.text = (resolved as? Calendar)?.let { format(attribute, it) } ?: ""
                // The picker opens on the stored value, or on the current date and time when
                // nothing is stored.
                holder.itemView.setOnClickListener { pickDate(attribute, resolved as? Calendar ?: Calendar.getInstance()) }
            }
            "location" -> {
                holder.value.visibility = View.VISIBLE
                holder.value.text = (resolved as? SingleChoiceItem)?.name ?: ""
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, SingleListWithExtraOptionActivity::class.java)
                        .putParcelableArrayListExtra("items", ArrayList<SingleChoiceItem>(controller.locations)).putExtra("attribute", attribute)
                    // The request code tells the caller which list screen answered. The chosen
                    // location is not received by this adapter.
                    controller.startActivityForAttribute(intent, Constants.SINGLE_LIST_REQUEST_CODE, attribute)
                }
            }
            "single_list" -> {
                holder.value.visibility = View.VISIBLE
                holder.value.text = (resolved as? ListChoice)?.name ?: ""
                holder.itemView.setOnClickListener { pickChoice(attribute, resolved as? ListChoice) }
            }
            "multi_list" -> {
                holder.value.visibility = View.VISIBLE
                // A stored list shows the names of its choices joined by commas. For example,
                // choices named A and B show as "A, B".
                holder.value.text = (resolved as? List<*>)?.filterIsInstance<ListChoice>()?.joinToString(", ") { it.name } ?: ""
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, MultiListActivity::class.java)
                        .putParcelableArrayListExtra("items", ArrayList(attribute.choiceList ?: listOf()))
                        .putExtra("title", attribute.displayName)
                    // MultiListActivity receives the attribute's own choice list. Its starting
                    // ticks are the isSelected flags on that list, not the value stored in the
                    // controller.
                    controller.startActivityForAttribute(intent, Constants.MULTI_LIST_REQUEST_CODE, attribute)
                }
            }
            else -> {
                holder.text.visibility = View.VISIBLE
                // The text is set before the new watcher is added, so filling the row does not
                // write back into the controller.
                holder.text.setText(resolved as? String ?: "")
                val watcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // Each change stores the whole current text, not just the edited part.
                        controller.resolvedAttributes[attribute.attributeId] = AttributeCollectionController.text(attribute, s.toString())
                    }
                }
                holder.text.addTextChangedListener(watcher)
                holder.text.tag = watcher
            }
        }
    }

    private fun pickChoice(attribute: Attribute, current: ListChoice?) {
        // With no choice list, the tap does nothing.
        val choices = attribute.choiceList ?: return
        // indexOf returns -1 when nothing is stored or the stored choice is not in the list, and
        // the dialog then opens with no item checked.
        AlertDialog.Builder(context!!).setTitle(attribute.displayName)
            .setSingleChoiceItems(choices.map { it.name }.toTypedArray(), choices.indexOf(current)) { dialog, which ->
                controller.putResolvedAttribute(attribute.attributeId, AttributeCollectionController.ListResolvedAttribute(attribute, choices[which]))
                // A tap both stores the choice and closes the dialog; there is no separate confirm
                // step.
                dialog.dismiss()
            }.show()
    }

    private fun pickDate(attribute: Attribute, current: Calendar) {
        // The picker edits a clone, so dismissing it leaves the stored Calendar untouched.
        val picked = current.clone() as Calendar
        // Used by both the time-only and the date_time paths. It changes only the hour and minute,
        // so the date already in picked is kept. The last argument selects the 12-hour picker.
        val pickTime = {
            TimePickerDialog(context, { _, hour, minute ->
                picked.set(Calendar.HOUR_OF_DAY, hour)
                picked.set(Calendar.MINUTE, minute)
                controller.putResolvedAttribute(attribute.attributeId, AttributeCollectionController.CalendarResolvedAttribute(attribute, picked))
            }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), false).show()
        }
        // "time" skips the date picker. "date_time" shows the date picker and then the time
        // picker, while "date" and "date_range" store right after the date is picked.
        if (attribute.type == "time") {
            pickTime()
            return
        }
        // The picker's month is 0-based like Calendar's, so it is set without adjustment.
        DatePickerDialog(context!!, { _, year, month, day ->
            picked.set(year, month, day)
            if (attribute.type == "date_time") pickTime()
            else controller.putResolvedAttribute(attribute.attributeId, AttributeCollectionController.CalendarResolvedAttribute(attribute, picked))
        }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun format(attribute: Attribute, calendar: Calendar): String {
        // For 14:05, "time" gives "2:05 PM". "date_time" puts a month/day/two-digit-year date
        // before that time, and "date" and "date_range" show only the date.
        val pattern = when (attribute.type) {
            "time" -> "h:mm a"
            "date_time" -> "M/d/yy h:mm a"
            else -> "M/d/yy"
        }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.time)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.attribute_title)
        val value: TextView = view.findViewById(R.id.attribute_value)
        val count: CountView = view.findViewById(R.id.attribute_count)
        val text: EditText = view.findViewById(R.id.attribute_text)
    }
}
