/*
 * Lists choices as single lines of text, binding only each row's name. The adapter sets no click
 * handling, and because the class is open it can be extended. A null list passed to the
 * constructor becomes an empty mutable list, so the adapter shows zero rows instead of failing.
 */
package com.velvotia.serveturelibrary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.SingleChoiceItem

/**
 * Plain one-line list of choices; the screen using it sets the row clicks.
 */
open class SingleChoiceAdapter(val context: Context, items: MutableList<SingleChoiceItem>?) :
    RecyclerView.Adapter<SingleChoiceAdapter.ViewHolder>() {

    /**
     * Public and mutable, so callers may change the choices. The adapter does not observe this
     * list, so callers must notify it after a change.
     */
    val choices: MutableList<SingleChoiceItem> = items ?: mutableListOf()

    /**
     * Inflates with the constructor's context rather than the parent's. attachToRoot is false so
     * that RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_single_choice, parent, false))

    override fun getItemCount(): Int = choices.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = choices[position].name
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.list_choice_text)
    }
}
