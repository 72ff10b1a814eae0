/*
 * Gson fills these three nullable strings from the JSON keys named in @SerializedName; any absent
 * key leaves its field null.
 */
package com.velvotia.serveturelibrary.jobsearch.model

import com.google.gson.annotations.SerializedName

/**
 * Address block of a TempWorks job order.
 */
class ExternalJobsAddress {
    @SerializedName("municipality")
    var municipality: String? = null

    @SerializedName("region")
    var region: String? = null

    @SerializedName("postalCode")
    var postalCode: String? = null
}
