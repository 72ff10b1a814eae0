package com.velvotia.serveturelibrary.model.requester

/**
 * A worker offered in the requester's pick list.
 */
class ProviderDetailsListItem(
    var id: Int = 0,
    var name: String? = null,
    var city: String? = null,
    var profileUrl: String? = null,
    var rating: Number = 0,
    var isSelected: Boolean = false,
    var isVisible: Boolean = false
) {
    fun shouldShow(): Boolean = isVisible
}
