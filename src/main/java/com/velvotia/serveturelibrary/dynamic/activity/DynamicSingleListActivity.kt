package com.velvotia.serveturelibrary.dynamic.activity

import android.os.Bundle
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField

/**
 * The single-choice picker for a flat list: the multi-level picker, whose tree is one level deep
 * here. With "alphabetical_order" the choices are shown sorted by name.
 */
class DynamicSingleListActivity : DynamicMultiLevelSingleListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent.getBooleanExtra("alphabetical_order", false)) {
            intent.getParcelableExtra<SingleListDynamicField>("field")?.let { field ->
                field.setChoiceList(field.choiceList.sortedBy { it.name.lowercase() })
                intent.putExtra("field", field)
            }
        }
        super.onCreate(savedInstanceState)
    }
}
