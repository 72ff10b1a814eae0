package com.velvotia.serveturelibrary.jobsearch.model.rgs

import com.google.gson.annotations.SerializedName

/**
 * An RGS branch office as the branch search returns it, with its distance from the searched point
 * in miles.
 */
class RGSBranch {
    @SerializedName("Name")
    var name: String? = null

    @SerializedName("BrandCode")
    var brandCode: String? = null

    @SerializedName("DefaultOwnerId")
    var defaultOwnerId: Int? = null

    @SerializedName("Distance")
    var distance: Double? = null

    @SerializedName("Location")
    var location: Location? = null

    class Location {
        @SerializedName("Lat")
        var lat: Double? = null

        @SerializedName("Long")
        var long: Double? = null

        @SerializedName("LocationString")
        var locationString: String? = null
    }
}
