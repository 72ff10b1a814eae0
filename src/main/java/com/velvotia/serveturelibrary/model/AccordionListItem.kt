package com.velvotia.serveturelibrary.model

/**
 * One node of a multi-level choice tree: a "|"-separated choice name gives one node per segment,
 * [level] being the segment's index (0 = root).
 */
class AccordionListItem(val level: Int) {
    var text: String = ""
    var isSelected: Boolean = false
    var parent: AccordionListItem? = null
        private set
    private val childItems = ArrayList<AccordionListItem>()
    val children: List<AccordionListItem>
        get() = childItems

    fun hasChildren(): Boolean = childItems.isNotEmpty()

    fun addChild(child: AccordionListItem) {
        child.parent = this
        childItems.add(child)
    }
}
