/*
 * Request body for the job search call: Gson writes each property under its capitalized JSON name,
 * and paging defaults to page 1 with up to 5000 results.
 */
package com.velvotia.serveturelibrary.jobsearch.server.dynamicJS

import com.google.gson.annotations.SerializedName

/**
 * Latitude, Longitude, Radius and ExtraFilters have no defaults, so callers must pass them, though
 * the first three may be null.
 */
data class DynamicJSGetJobsReqestModel(
        @SerializedName("CandidateId")
        var CandidateId: Int? = 0,

        @SerializedName("Latitude")
        var Latitude: Double?,

        @SerializedName("Longitude")
        var Longitude: Double?,

        @SerializedName("Radius")
        var Radius: Int?,

        @SerializedName("Page")
        var Page: Int = 1,

        @SerializedName("ResultsPerPage")
        var ResultsPerPage: Int = 5000,

        @SerializedName("ExtraFilters")
        var ExtraFilters: HashMap<String, Any>
)
