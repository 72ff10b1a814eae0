/*
 * Shows list choices whose names are '|'-separated paths as a multi-level tree, lets the user
 * toggle leaf entries, and returns the selection to the caller when the screen is left. Choices
 * come from the MultiListDynamicField extra or, failing that, the "items" extra.
 * buildAccordionList turns them into tree nodes before the adapter is created. onItemClick keeps a
 * running selection list. Every exit (toolbar arrow, submit button, system back) goes through
 * onBackPressed, which maps the selected leaves back to ListChoice objects by rebuilding their
 * joined path names.
 */
package com.velvotia.serveturelibrary.dynamic.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.adapter.MultiLevelChoiceAdapter
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField
import com.velvotia.serveturelibrary.model.AccordionListItem
import com.velvotia.serveturelibrary.model.Attribute
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.multilevelrecyclerview.MultiLevelRecyclerView

class DynamicMultiLevelMultiListActivity : AppCompatActivity(), MultiLevelChoiceAdapter.OnItemClickListener {

    private var multiListDynamicField : MultiListDynamicField? = null
    private var attribute : Attribute? = null
    private var listChoices : List<ListChoice>? = null
    private val accordionList = ArrayList<AccordionListItem>()
    /**
     * Seeded in buildAccordionList with leaves of choices already marked selected, then toggled by
     * onItemClick.
     */
    private val selectedAccordionListItems = ArrayList<AccordionListItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_level_list)

        multiListDynamicField = intent.getParcelableExtra("field")
        attribute = intent.getParcelableExtra("attribute")
        // The field's choiceList wins; the "items" extra is read only when there is no field or
        // its choiceList is null.
        listChoices = multiListDynamicField?.choiceList ?: intent.getParcelableArrayListExtra("items")

        buildAccordionList()

        // Later title assignments overwrite earlier ones, so the "title" extra beats the
        // attribute's name, which beats the field's name.
        val title = intent.getStringExtra("title")

        multiListDynamicField?.let {
            findViewById<Toolbar>(R.id.toolbar).title = it.displayName
        }

        attribute?.let {
            findViewById<Toolbar>(R.id.toolbar).title = it.displayName
        }

        if (title != null)
            findViewById<Toolbar>(R.id.toolbar).title = title

        val upArrow = resources.getDrawable(R.drawable.ic_navigate_before_white_24dp)

        upArrow.setColorFilter(
            resources.getColor(R.color.dark_blue_icon_color),
            PorterDuff.Mode.SRC_IN
        )

        findViewById<Toolbar>(R.id.toolbar).navigationIcon = upArrow

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<MultiLevelRecyclerView>(R.id.rv_multi_list)?.layoutManager = LinearLayoutManager(this)
        findViewById<MultiLevelRecyclerView>(R.id.rv_multi_list)?.adapter = MultiLevelChoiceAdapter(accordionList, this)

        // Submit only navigates back, because the result is produced in onBackPressed.
        findViewById<Button>(R.id.submit)?.setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.submit)?.setBackgroundColor(ColorUtil.getPrimaryColor())
    }

    override fun onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive it.
        setResult()
        super.onBackPressed()
    }

    override fun onItemClick(accordionListItem: AccordionListItem) {
        // Only leaves toggle. Matching is by text and full path, so equal leaf texts under
        // different parents count as separate selections.
        if (!accordionListItem.hasChildren()) {
            val index = selectedAccordionListItems.indexOfFirst { listItem: AccordionListItem? ->
                listItem?.text == accordionListItem.text &&
                    getListChoiceFrom(listItem) == getListChoiceFrom(accordionListItem)
            }
            if (index == -1) {
                selectedAccordionListItems.add(accordionListItem)
            } else {
                selectedAccordionListItems.removeAt(index)
            }
        }
    }

    private fun setResult() {
        multiListDynamicField?.let { field ->
            val data = Intent()
            data.putExtra("field_id", field.attributeId)
            val listChoices = selectedAccordionListItems.map { getListChoiceFrom(it) }
            // A selected leaf with no ListChoice of the same full path contributes a null id.
            data.putIntegerArrayListExtra("list_choices", ArrayList(listChoices.map { it?.id }) )
            setResult(Activity.RESULT_OK, data)
        }

        // When both extras are present, this second setResult replaces the field-style result with
        // the attribute-style one.
        attribute?.let { field ->
            val data = Intent()
            data.putExtra("attribute_id", field.attributeId)
            // This sets isSelected on the ListChoice objects held in listChoices themselves, so
            // the returned choices carry the flag.
            val listChoices = selectedAccordionListItems.map { getListChoiceFrom(it) }.map { it?.isSelected = true ; it }
            data.putParcelableArrayListExtra("list_choice", ArrayList(listChoices))
            setResult(Activity.RESULT_OK, data)
        }
    }

    /**
     * Walks parent links from the item upward, collecting each text, then reverses and joins them
     * with '|'. For leaf "C" under "B" under top-level "A", the parts are [C, B, A] and the name
     * is "A|B|C", which is looked up by exact name in listChoices.
     */
    private fun getListChoiceFrom(accordionListItem: AccordionListItem?): ListChoice? {
        val nameParts = mutableListOf<String>()
        var listItem : AccordionListItem? = accordionListItem

        do {
            nameParts.add(listItem?.text ?: "")
            listItem = listItem?.parent as? AccordionListItem
        } while (listItem != null)

        val name = nameParts.reversed().joinToString("|")

        return listChoices?.firstOrNull { it.name == name }
    }


    /**
     * Each part of a choice becomes a node at depth equal to its index, and every node gets the
     * whole choice's isSelected flag. For "A|B|C" marked selected, nodes A, B and C are built and
     * only C is added to the selection.
     */
    private fun buildAccordionList() {
        listChoices.orEmpty().forEach { listChoice ->
            val choiceString = listChoice.name
            val isSelected = listChoice.isSelected

            // Split the choice string into parts based on the '|'
            val parts = choiceString.split('|')

            parts.forEachIndexed { index, part ->
                val listItem = AccordionListItem(index).apply {
                    text = part
                    if (index == parts.size - 1 && isSelected) {
                        selectedAccordionListItems.add(this)
                    }
                    this.isSelected = isSelected
                }

                if (index == 0) {
                    // Top-level item
                    if (!accordionList.any { it.text == part }) {
                        accordionList.add(listItem)
                    }
                } else if (index <= 4) {
                    // Only the first five levels are placed in the tree
                    var parent = accordionList.find { it.text == parts[0] }  // Find top-level parent

                    // Traverse down the accordion tree to find the correct parent
                    for (i in 1 until index) {
                        // Descends by matching text one level at a time. If any level is missing,
                        // parent becomes null and the new node is dropped without error.
                        parent = parent?.children?.filterIsInstance<AccordionListItem>()
                            ?.find { it.text == parts[i] }
                    }

                    // Ensure no duplicates at any level
                    val childExists = parent?.children?.filterIsInstance<AccordionListItem>()
                        ?.any { it.text == part } == true
                    // Duplicates are matched by text only, so the first node built for a path is
                    // kept and later ones for the same path are discarded.
                    if (!childExists) {
                        parent?.addChild(listItem)
                    }
                }
            }
        }
    }

}
