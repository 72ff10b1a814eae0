package com.velvotia.serveturelibrary.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A push notification kept in the notification history (Realm), keyed by id (its arrival time).
 * date is "yyyy-MM-dd"; the job, request and action fields say what tapping it opens.
 */
open class VelvotiaNotification(
    @field:PrimaryKey var id: String = "",
    var message: String? = null,
    var title: String? = null,
    var isRead: Boolean = false,
    var date: String = "",
    var jobId: String? = null,
    var jobInstance: String? = null,
    var interestFlag: Boolean = false,
    var applied: Boolean = false,
    var requestId: String? = null,
    var action: String? = null,
    var actionUrl: String? = null,
    var userId: String? = null
) : RealmObject()
