package com.velvotia.serveturelibrary.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One shift of the requester's time sheet, as listed for verification. status is "Committed",
 * "Completed", "Active" or "Canceled"; times are minutes.
 */
@Parcelize
data class TimeSheetRequest(
    var requestId: Int? = null,
    var status: String? = null,
    var verified: Boolean? = null,
    var requestDate: String? = null,
    var requestTime: String? = null,
    var checkinDate: String? = null,
    var checkinTime: String? = null,
    var checkoutDate: String? = null,
    var checkoutTime: String? = null,
    var duration: Int? = null,
    var breakTotalTime: Int? = null,
    var requestTotalTime: Int? = null,
    var workerRating: Int? = null,
    var workerName: String? = null,
    var workerUserId: Int = 0,
    var keyAttribute: String? = null
) : Parcelable
