/*
 * Gson fills these five nullable strings from the matching JSON keys. Being Serializable lets the
 * model go into intents or bundles, and callers parse latitude and longitude themselves.
 */
package com.velvotia.serveturelibrary.jobsearch.server.dynamicJS

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Location of a DynamicJS order; the coordinates come as text.
 */
class DynamicJSLocationModel : Serializable {
    @SerializedName("city")
    var city: String? = null
    @SerializedName("state")
    var state: String? = null
    @SerializedName("postalCode")
    var postalCode: String? = null
    @SerializedName("latitude")
    var latitude: String? = null
    @SerializedName("longitude")
    var longitude: String? = null
}
