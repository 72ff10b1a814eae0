/*
 * Feeds an expandable two-level menu built from a list of HomeMenuItem entries, with one group per
 * entry. An entry with isNested set becomes a collapsible header whose children are its urlData
 * links. Any other entry has no children; its group row shows its first urlData link directly
 * instead. Header rows are tinted with primaryColor, and child rows get a primaryColor background
 * with secondaryColor text and icon. Icons are drawable resources looked up by a name derived from
 * each link's icon field, and an exception during that lookup hides the icon and its separator.
 */
package com.velvotia.serveturelibrary.provider.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.provider.model.HomeMenuItem

class HomeMenuAdapter(private val context: Context, private val menuList: List<HomeMenuItem>, private val primaryColor: Int, private val secondaryColor: Int)
    : BaseExpandableListAdapter() {

    /**
     * Returns the UrlData at the given index of the group's urlData list; getChildView casts it
     * back to HomeMenuItem.UrlData.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        return this.menuList[listPosition].urlData[expandedListPosition]
    }

    /**
     * Ids are unique only within one group because the group index is not mixed in, which fits
     * hasStableIds returning false.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    /**
     * Reuses convertView when one is passed in, so every visual property set below must be set on
     * every path, including icon and separator visibility, or a recycled row would keep the
     * previous link's state.
     */
    override fun getChildView(listPosition: Int, expandedListPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val expandedListTextView = getChild(listPosition, expandedListPosition) as HomeMenuItem.UrlData
        if (convertView == null) {
            val layoutInflater = this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.list_item, null)
        }
        convertView!!.findViewById<LinearLayout>(R.id.background).setBackgroundColor(primaryColor)

        val txtListChild = convertView.findViewById<View>(R.id.expandedListItem) as TextView
        txtListChild.setTypeface(null, Typeface.BOLD)
        txtListChild.text = expandedListTextView.title
        convertView.findViewById<TextView>(R.id.expandedListItem).setTextColor(secondaryColor)

        if (expandedListTextView.icon.isNotEmpty()) {
            convertView.findViewById<ImageView>(R.id.menuIcon).visibility = ImageView.VISIBLE
            convertView.findViewById<LinearLayout>(R.id.separator).visibility = View.VISIBLE
            // Any exception from the lookup or the image calls goes to the catch, which hides the
            // icon and separator so the row shows text only. For example, an icon of
            // "menu-home.png" becomes the resource name "menu_home".
            try {
                // The icon file name is mapped to a drawable resource name
                val resId = context.resources!!.getIdentifier(expandedListTextView.icon.replace("-", "_").replace(".png", ""), "drawable", context.packageName)
                convertView.findViewById<ImageView>(R.id.menuIcon).setImageResource(resId)
                convertView.findViewById<ImageView>(R.id.menuIcon).setColorFilter(secondaryColor)
                convertView.findViewById<LinearLayout>(R.id.separator).setBackgroundColor(secondaryColor)

            } catch (e: java.lang.Exception){
                convertView.findViewById<ImageView>(R.id.menuIcon).visibility = ImageView.GONE
                convertView.findViewById<LinearLayout>(R.id.separator).visibility = View.GONE
            }
        }
        else {
            convertView.findViewById<ImageView>(R.id.menuIcon).visibility = ImageView.GONE
            convertView.findViewById<LinearLayout>(R.id.separator).visibility = View.GONE
        }

        return convertView
    }

    /**
     * A non-nested entry reports zero children even when urlData holds links, because getGroupView
     * already renders its first link as the group row itself; a nested entry exposes all of its
     * urlData links.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        if (!this.menuList[listPosition].isNested){
            return 0
        }
        return this.menuList[listPosition].urlData.size
    }

    override fun getGroup(listPosition: Int): Any {
        return this.menuList[listPosition]
    }

    override fun getGroupCount(): Int {
        return this.menuList.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    /**
     * Inflates a fresh layout on each call instead of reusing convertView, because nested and
     * plain entries use different layouts, list_group and list_item, whose background views have
     * different types.
     */
    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val listTitle = getGroup(listPosition) as HomeMenuItem
        val layoutInflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if(listTitle.isNested){
            convertView = layoutInflater.inflate(R.layout.list_group, null)
            convertView.findViewById<RelativeLayout>(R.id.background).setBackgroundResource(R.drawable.home_menu_item_drawable)
        }
        else{
            convertView = layoutInflater.inflate(R.layout.list_item, null)
            convertView.findViewById<LinearLayout>(R.id.background).setBackgroundResource(R.drawable.home_menu_item_drawable)
        }

        if(listTitle.isNested){
            val title = convertView.findViewById<View>(R.id.listTitle) as TextView
            title.setTypeface(null, Typeface.BOLD)
            title.text = listTitle.title
            convertView.findViewById<TextView>(R.id.listTitle).setTextColor(primaryColor)

            // The arrow follows the expansion state passed in by the list: up when open, the
            // expand icon when closed.
            if (isExpanded) {
                convertView.findViewById<ImageView>(R.id.listIcon).setImageResource(R.drawable.ic_arrow_up)
            } else {
                convertView.findViewById<ImageView>(R.id.listIcon).setImageResource(R.drawable.ic_expand)
            }
            convertView.findViewById<ImageView>(R.id.listIcon).setColorFilter(primaryColor)


        }
        else{
            val title = convertView.findViewById<View>(R.id.expandedListItem) as TextView
            title.setTypeface(null, Typeface.BOLD)
            // A plain entry must have a non-empty urlData, since first() throws
            // NoSuchElementException on an empty list.
            title.text = listTitle.urlData.first().title
            convertView.findViewById<TextView>(R.id.expandedListItem).setTextColor(primaryColor)

            // Same icon lookup as in getChildView, but tinted with primaryColor to match this
            // group row's text.
            if (listTitle.urlData.first().icon.isNotEmpty()) {
                convertView.findViewById<ImageView>(R.id.menuIcon).visibility = ImageView.VISIBLE
                convertView.findViewById<LinearLayout>(R.id.separator).visibility = View.VISIBLE
                try {
                    val resId = context.resources!!.getIdentifier(listTitle.urlData.first().icon.replace("-", "_").replace(".png", ""), "drawable", context.packageName)
                    convertView.findViewById<ImageView>(R.id.menuIcon).setImageResource(resId)
                    convertView.findViewById<ImageView>(R.id.menuIcon).setColorFilter(primaryColor)
                    convertView.findViewById<LinearLayout>(R.id.separator).setBackgroundColor(primaryColor)

                } catch (e: java.lang.Exception){
                    convertView.findViewById<ImageView>(R.id.menuIcon).visibility = ImageView.GONE
                    convertView.findViewById<LinearLayout>(R.id.separator).visibility = View.GONE
                }
            }
            else {
                convertView.findViewById<ImageView>(R.id.menuIcon).visibility = ImageView.GONE
                convertView.findViewById<LinearLayout>(R.id.separator).visibility = View.GONE
            }

        }

        return convertView

    }

    private fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Every child row can be selected, so the list delivers child clicks for all links.
     */
    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

}
