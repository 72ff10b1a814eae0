package com.velvotia.serveturelibrary.jobsearch.server.dynamicJS

import com.google.gson.annotations.SerializedName

/**
 * Applies for (isApply true) or withdraws from (false) a DynamicJS order.
 */
class DynamicJSApplyForJobRequest {
    @SerializedName("OrderId")
    var orderId: Long? = null
    @SerializedName("IsApply")
    var isApply: Boolean = true
    @SerializedName("CandidateId")
    var candidateId: Long = 0
}
