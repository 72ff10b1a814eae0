/*
 * Shows a single-choice list passed in through the intent and returns the picked item to the
 * calling activity. When the attribute's type is location, one extra row is appended to the list
 * before the adapter is built. That last row opens MapActivity for a result instead of returning
 * directly. A map result carrying an address is wrapped as an address target location and returned
 * through the same finishing path as an ordinary row, with the same result keys.
 */
package com.velvotia.serveturelibrary.requester.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.location.Address
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.adapter.SingleChoiceAdapter
import com.velvotia.serveturelibrary.model.Attribute
import com.velvotia.serveturelibrary.model.SingleChoiceItem
import com.velvotia.serveturelibrary.model.StratusLocation
import com.velvotia.serveturelibrary.model.targetLocation.AddressTargetLocation

class SingleListWithExtraOptionActivity : AppCompatActivity() {

    var attribute: Attribute? = null
    private var items: MutableList<SingleChoiceItem>? = null
    private var recyclerView: RecyclerView? = null

    companion object {
        val CUSTOM_LOCATION_REQUEST_CODE: Int = 1061
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.recycler_with_action_bar)
        // Both extras may be absent. A missing item list leaves items null, so no extra row is
        // added and the adapter receives null.
        attribute = intent.getParcelableExtra("attribute")
        items = intent.getParcelableArrayListExtra<SingleChoiceItem>("items")?.toMutableList()

        // This must run before the adapter is created, because the bind logic treats the final
        // position as the added map row. With five incoming items, the map row becomes position 5
        // of 6.
        addExtraOptionForAttribute(attribute)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.title = attribute?.displayName
        val drawable = resources.getDrawable(R.drawable.ic_navigate_before_white_24dp)
        drawable.setColorFilter(resources.getColor(R.color.dark_blue_icon_color), PorterDuff.Mode.SRC_IN)
        toolbar.navigationIcon = drawable
        toolbar.setNavigationOnClickListener({
            onBackPressed()
        })

        recyclerView = findViewById<View>(R.id.recycler_with_ab) as RecyclerView
        recyclerView?.layoutManager = LinearLayoutManager(this)

        recyclerView?.adapter = object : SingleChoiceAdapter(this, items) {

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                // Only the last row of a location list opens the map. Every other row, including
                // the last row of a non-location list, returns its own choice.
                if (position == itemCount - 1 && attribute?.type.equals("location")) {
                    // the last item opens the map to pick a custom location
                    if (attribute?.type.equals("location")) {
                        holder.itemView.setOnClickListener({
                            intent = Intent(baseContext, MapActivity::class.java)
                            // onActivityResult checks for this request code before reading the
                            // picked address.
                            startActivityForResult(intent, CUSTOM_LOCATION_REQUEST_CODE)
                        })
                    }
                } else {
                    holder.itemView.setOnClickListener({
                        val choice = choices[position]
                        finishWithChoice(choice)
                    })
                }
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CUSTOM_LOCATION_REQUEST_CODE) {
                // A result without an address ends the handler here and leaves the list open.
                val address = data?.getParcelableExtra<Address>("address") ?: return
                finishWithChoice(AddressTargetLocation(address))
            }
        }
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Adds a "choose from map" option for location attribute types
     */
    private fun addExtraOptionForAttribute(attribute: Attribute?) {
        if (attribute?.type.equals("location")) {
            items?.let {
                with(StratusLocation()) {
                    name = getString(R.string.map_choose_from_map)
                    it.add(this)
                }
            }
        }
    }

    /**
     * The result carries the choice under list_choice and the attribute's id, if any, under
     * attribute_id. Both ordinary rows and map picks end here.
     */
    fun finishWithChoice(choice: SingleChoiceItem) {
        val intent = Intent()
        intent.putExtra("list_choice", choice)
        intent.putExtra("attribute_id", attribute?.attributeId)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
