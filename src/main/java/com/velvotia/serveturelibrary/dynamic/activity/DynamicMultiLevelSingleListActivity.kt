/*
 * Shows a single-choice list as an expandable tree and returns the chosen entry to the calling
 * activity. The choices come from a parcelable "field" extra, and each choice name is split on "|"
 * into a path of nested tree items, which feed the recycler view's adapter. A tap on an item with
 * no children stores it and triggers the back action. The back action rebuilds that item's
 * "|"-joined path, finds the choice with that exact name, and sets the result before the activity
 * finishes.
 */
package com.velvotia.serveturelibrary.dynamic.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.adapter.MultiLevelChoiceAdapter
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField
import com.velvotia.serveturelibrary.model.AccordionListItem
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.multilevelrecyclerview.MultiLevelRecyclerView

open class DynamicMultiLevelSingleListActivity : AppCompatActivity(),
    MultiLevelChoiceAdapter.OnItemClickListener {
    /**
     * Field read from the "field" extra in onCreate; setResult returns nothing while it is null.
     */
    private var singleListDynamicField: SingleListDynamicField? = null
    private var listChoices: List<ListChoice>? = null
    /**
     * Root items of the tree; each nested level hangs off these through addChild.
     */
    private val accordionList = ArrayList<AccordionListItem>()
    /**
     * Stays null until a leaf is tapped, so a plain back press looks up a path built from a null
     * item.
     */
    private var selectedAccordionListItem: AccordionListItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_level_list)

        // buildAccordionList runs after this and reads listChoices, so both must be set first.
        singleListDynamicField = intent.getParcelableExtra("field")
        listChoices = singleListDynamicField?.choiceList

        buildAccordionList()

        val title = intent.getStringExtra("title")

        singleListDynamicField?.let {
            findViewById<Toolbar>(R.id.toolbar).title = it.displayName
        }

        // A non-null "title" extra wins over the field's displayName because it is applied second.
        title?.let {
            findViewById<Toolbar>(R.id.toolbar).title = it
        }

        // The back icon is tinted with SRC_IN, so its own colour is replaced by the dark blue icon
        // colour.
        val icon = resources.getDrawable(R.drawable.ic_navigate_before_white_24dp)
        icon.setColorFilter(resources.getColor(R.color.dark_blue_icon_color), PorterDuff.Mode.SRC_IN)

        findViewById<Toolbar>(R.id.toolbar).navigationIcon = icon
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        findViewById<MultiLevelRecyclerView>(R.id.rv_multi_list)?.layoutManager = LinearLayoutManager(this)
        // The activity is the adapter's click listener, so taps come back through onItemClick.
        findViewById<MultiLevelRecyclerView>(R.id.rv_multi_list)?.adapter = MultiLevelChoiceAdapter(
            accordionList,
            this
        )

        // Stays hidden because a leaf tap finishes the screen without a submit step.
        findViewById<Button>(R.id.submit)?.visibility = View.GONE
        findViewById<Button>(R.id.submit)?.setBackgroundColor(ColorUtil.getPrimaryColor())
    }

    override fun onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive it.
        setResult()
        super.onBackPressed()
    }

    override fun onItemClick(accordionListItem: AccordionListItem) {
        // Items with children never select or close the screen; only leaves do.
        if (!accordionListItem.hasChildren()) {
            selectedAccordionListItem = accordionListItem
            onBackPressed()
        }
    }

    private fun setResult() {
        singleListDynamicField?.let {
            val listChoice = getListChoiceFrom(selectedAccordionListItem)
            // With no field or no matching choice, no result is set, and the caller gets the
            // platform default of RESULT_CANCELED.
            if (listChoice != null) {
                val intent = Intent()
                // The caller gets the field's attributeId and the chosen choice's id, not its
                // name.
                intent.putExtra("field_id", it.attributeId)
                intent.putExtra("list_choice", listChoice.id)
                setResult(Activity.RESULT_OK, intent)
            }
        }
    }

    // Rebuilds the "|"-joined path from the root down to the given item and finds the matching choice.
    private fun getListChoiceFrom(accordionListItem: AccordionListItem?): ListChoice? {
        val strings = ArrayList<String>()
        var item: AccordionListItem? = accordionListItem
        // Walks from the item up its parents, so the texts come out leaf first. For leaf "C" under
        // "B" under root "A", the list is [C, B, A], reversed to "A|B|C". The walk stops at a
        // parent that is not an AccordionListItem.
        do {
            strings.add(item?.text ?: "")
            item = item?.parent as? AccordionListItem
        } while (item != null)
        val name = strings.reversed().joinToString("|")
        // Matching is by exact full name, so a tree item made from merged duplicate texts maps to
        // the first choice with that path.
        return listChoices?.firstOrNull { choice ->
            choice.name == name
        }
    }

    private fun buildAccordionList() {
        listChoices?.forEach {
            val name = it.name
            val selected = it.isSelected
            // Each segment index p is the item's depth. For example, "A|B|C" gives a root "A", its
            // child "B" and the grandchild "C".
            val splits = name.split('|')
            splits.forEachIndexed { p: Int, text: String ->
                val accordionListItem = AccordionListItem(p)
                accordionListItem.text = text
                // Only the last segment carries the choice's selected flag; intermediate items
                // keep their default.
                if (p == splits.size - 1) {
                    accordionListItem.isSelected = selected
                }
                // Only depths 0 to 4 are handled. Segments at index 5 or later match no branch and
                // are dropped.
                when (p) {
                    0 -> {
                        // Roots are deduplicated by text, so "A|B" and "A|C" share one root "A"
                        // with children "B" and "C". When the item already exists, the new one is
                        // discarded, along with any selected flag it carried.
                        if (accordionList.firstOrNull { item -> item.text == text } == null) {
                            accordionList.add(accordionListItem)
                        }
                    }
                    1 -> {
                        // The parent is found by matching splits[0] at the root level. If no
                        // parent exists, addChild is skipped through the null-safe call. Choices
                        // are processed in order, so a parent is normally created by its own
                        // path's earlier segments.
                        if (accordionList.firstOrNull { item -> item.text == splits[0] }
                                ?.children?.filterIsInstance<AccordionListItem>()?.firstOrNull { item -> item.text == text } == null
                        ) {
                            accordionList.firstOrNull { item -> item.text == splits[0] }
                                ?.addChild(accordionListItem)
                        }
                    }
                    2 -> {
                        // The same pattern goes one level deeper: it looks up the parent through
                        // splits[0] and splits[1], then adds the item only if that parent has no
                        // child with this text.
                        if (accordionList.firstOrNull { item -> item.text == splits[0] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == splits[1] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == text } == null
                        ) {
                            accordionList.firstOrNull { item -> item.text == splits[0] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == splits[1] }?.addChild(
                                accordionListItem
                            )
                        }
                    }
                    3 -> {
                        if (accordionList.firstOrNull { item -> item.text == splits[0] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == splits[1] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == splits[2] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == text } == null
                        ) {
                            accordionList.firstOrNull { item -> item.text == splits[0] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == splits[1] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == splits[2] }?.addChild(
                                accordionListItem
                            )
                        }
                    }
                    4 -> {
                        if (accordionList.firstOrNull { item -> item.text == splits[0] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == splits[1] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == splits[2] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == splits[3] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == text } == null
                        ) {
                            accordionList.firstOrNull { item -> item.text == splits[0] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == splits[1] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == splits[2] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { item -> item.text == splits[3] }?.addChild(
                                accordionListItem
                            )
                        }
                    }
                }
            }
        }

    }
}
