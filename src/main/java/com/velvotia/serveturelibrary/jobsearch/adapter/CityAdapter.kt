/*
 * Shows City entries as single-choice rows: the selected one gets a check mark and claret text,
 * and the rest get gray text. A tap clears any other selected city, flips the tapped one, redraws
 * all rows and then hands the city to the optional listener. setUnselected lets the caller clear
 * the selection from outside. The selected flag on each City object is the only selection state,
 * so these changes reach anyone holding the same objects.
 */
package com.velvotia.serveturelibrary.jobsearch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.City

class CityAdapter(private val mListener: OnListItemInteractionListener?) : RecyclerView.Adapter<CityAdapter.CountryHolder>() {

    /**
     * Null entries are tolerated by bind and by the selection filter, though setList only adds
     * non-null cities.
     */
    private var itemList: MutableList<City?> = ArrayList()

    interface OnListItemInteractionListener {
        fun onCountryClicked(item: City)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_country, parent, false)
        return CountryHolder(view)
    }

    override fun onBindViewHolder(holder: CountryHolder, position: Int) {
        holder.bind(itemList[position])
        with(holder.mView) {
            setOnClickListener {
                holder.item?.also { item ->
                    // Only one city stays selected; the clicked one is toggled
                    itemList.filter {
                        // The safe call with == true skips null entries instead of throwing.
                        it?.selected == true && it != item
                    }.forEach { itemList[itemList.indexOf(it)]?.selected = false }
                    // Flipping instead of setting means a tap on the already selected city leaves
                    // no city selected.
                    itemList[position]?.apply { selected = !selected }
                    notifyDataSetChanged()
                    holder.bind(itemList[position]!!)
                    // The listener gets the tapped city after the flags change, even when the tap
                    // deselected it.
                    mListener?.onCountryClicked(item)
                }
            }
        }
    }

    override fun getItemCount(): Int = itemList.size

    inner class CountryHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        var item: City? = null

        /**
         * A null entry changes nothing: the views and the stored item stay as they were from the
         * previous bind of this holder.
         */
        fun bind(item: City?) = with (mView) {
            if(item != null) {
                this@CountryHolder.item = item
                // The safe calls on findViewById let a layout without these ids bind without
                // throwing.
                findViewById<TextView>(R.id.tv_name)?.text = item.name
                if(item.selected) {
                    findViewById<ImageView>(R.id.iv_check)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_name)?.setTextColor(ContextCompat.getColor(context, R.color.claret))
                } else {
                    findViewById<ImageView>(R.id.iv_check)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_name)?.setTextColor(ContextCompat.getColor(context, R.color.hss_gray))
                }
            } else null
        }
    }

    /**
     * Clears the first selected city whatever city is passed; the argument only gates the call, so
     * null does nothing. Taps keep at most one city selected, so this normally clears the whole
     * selection.
     */
    fun setUnselected(item: City?) {
        if(item != null) {
            itemList.firstOrNull {
               it?.selected == true
            }?.apply {
                selected = false
            }
            notifyDataSetChanged()
        }
    }

    fun setList(itemList: List<City>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

}
