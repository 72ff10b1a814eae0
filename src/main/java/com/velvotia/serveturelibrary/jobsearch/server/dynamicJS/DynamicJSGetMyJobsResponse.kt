package com.velvotia.serveturelibrary.jobsearch.server.dynamicJS

import com.google.gson.annotations.SerializedName

/**
 * The orders the candidate has applied to.
 */
class DynamicJSGetMyJobsResponse {
    @SerializedName("applications")
    var applications: List<DynamicJSExternalJob>? = null
}
