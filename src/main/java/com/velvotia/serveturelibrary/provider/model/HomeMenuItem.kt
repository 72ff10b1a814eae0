/*
 * Holds one home menu entry and its links, read from JSON through Gson: an optional order, a
 * nested flag, a title and a list of UrlData, each tagged with a MenuType.
 */
package com.velvotia.serveturelibrary.provider.model

import com.google.gson.annotations.JsonAdapter
import com.velvotia.serveturelibrary.model.response.AlwaysListTypeAdapterFactory

class HomeMenuItem {
    var order: Int? = null
    var isNested: Boolean = false
    @JsonAdapter(AlwaysListTypeAdapterFactory::class)
    var urlData: List<UrlData> = emptyList()
    var title = ""

    enum class MenuType {
        external,
        mobile_partner_id,
        ep_target,
        nest,
        notifications,
        share,
        pay_hours,
        earnings,
        review,
        profile,
        branch,
        job_preferences,
        none
    }

    enum class MobilePartnerType {
        saml,
        avionte_sso,
        bold,
        none
    }

    class UrlData {
        /**
         * Gson can use the no-argument constructor here, so a missing key keeps these defaults;
         * for example, type stays none and enabled stays true.
         */
        var type: MenuType = MenuType.none
        var title = ""
        var link = ""
        var icon = ""
        var mobilePartnerId: Int = 0
        var externalBrowser = false
        var enabled: Boolean = true
    }
}
