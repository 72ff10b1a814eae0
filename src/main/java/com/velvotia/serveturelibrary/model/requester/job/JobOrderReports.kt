package com.velvotia.serveturelibrary.model.requester.job

import android.os.Parcelable
import com.velvotia.serveturelibrary.model.Status
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

/**
 * One job order in the requester's reports. Dates are "yyyy-MM-dd", times "HH:mm:ss", nextShift
 * "yyyy-MM-dd'T'HH:mm:ss'Z'"; type is the request type (1 scheduled, other now).
 */
@Parcelize
data class JobOrderReports(
    var keyAttrib: String? = null,
    var jobName: String? = null,
    var jobOrderId: Int? = null,
    var jobStartDate: String? = null,
    var jobEndDate: String? = null,
    var jobStartTime: String? = null,
    var jobEndTime: String? = null,
    var jobSubmitDate: String? = null,
    var nextShift: String? = null,
    var currentWorkerCount: Int? = null,
    var totalWorkerCount: Int? = null,
    var requesterFirstName: String? = null,
    var requesterLastName: String? = null,
    var status: @RawValue Status? = null,
    var type: String? = null
) : Parcelable
