/*
 * Gson-mapped job list response: the total order count and the orders, each deserialized as a
 * DynamicJSExternalJob.
 */
package com.velvotia.serveturelibrary.jobsearch.server.dynamicJS

import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.model.response.BaseResponse

data class DynamicJSGetJobsReponseModel(
        @SerializedName("totalOrders")
        val totalOrders : Int?,
        @SerializedName("orders")
        val orders : List<DynamicJSExternalJob>): BaseResponse()
