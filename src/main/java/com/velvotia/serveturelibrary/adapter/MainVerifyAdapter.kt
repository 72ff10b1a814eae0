/*
 * Keeps the full shift list in allItems and the shown subset in itemList; setList resets both, and
 * filterList rebuilds itemList from allItems. Each row shows worker, date with time, and status,
 * and passes taps on the row and its button to OnVerifyListListener.
 */
package com.velvotia.serveturelibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.TimeSheetRequest

/**
 * Shifts of the selected timesheet. A row's button verifies an unverified shift or unverifies a
 * verified one; filterList keeps the shifts whose worker or skill contains the text.
 */
class MainVerifyAdapter(private val listener: OnVerifyListListener) : RecyclerView.Adapter<MainVerifyAdapter.ViewHolder>() {

    interface OnVerifyListListener {
        fun onVerifySelected(item: TimeSheetRequest)
        fun verify(item: TimeSheetRequest)
        fun unVerify(item: TimeSheetRequest)
    }

    private var allItems: List<TimeSheetRequest> = listOf()
    /**
     * Null until setList is called; the item count is 0 meanwhile.
     */
    var itemList: List<TimeSheetRequest>? = null
        private set

    fun setList(list: ArrayList<TimeSheetRequest>?) {
        // A null list is stored as empty.
        allItems = list ?: listOf()
        itemList = allItems
        notifyDataSetChanged()
    }

    fun filterList(query: String) {
        // Always filters from allItems, so each query starts afresh. Matching ignores case and a
        // null name or skill never matches; e.g. "lift" keeps a shift whose skill is Forklift.
        itemList = if (query.isEmpty()) allItems else allItems.filter {
            it.workerName?.contains(query, true) == true || it.keyAttribute?.contains(query, true) == true
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_verify_shift, parent, false))

    override fun getItemCount(): Int = itemList?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList!![position]
        holder.itemView.findViewById<TextView>(R.id.tv_worker_name).text = item.workerName
        // A missing date or time shows as empty text on its side of the space.
        holder.itemView.findViewById<TextView>(R.id.tv_shift_date).text = "${item.requestDate ?: ""} ${item.requestTime ?: ""}"
        holder.itemView.findViewById<TextView>(R.id.tv_shift_status).text = item.status
        val button = holder.itemView.findViewById<Button>(R.id.btn_verify_shift)
        // Only verified == true counts as verified; false and null both show Verify and call
        // verify.
        button.text = if (item.verified == true) "Unverify" else "Verify"
        button.setOnClickListener { if (item.verified == true) listener.unVerify(item) else listener.verify(item) }
        holder.itemView.setOnClickListener { listener.onVerifySelected(item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
