/*
 * Gson maps an external job posting from JSON, and its overrides expose the fields through
 * BaseJobSearchItem. The ids come from eRecruitId, and the region is the name from the nested
 * RGSStateProvince. The coordinates become a LatLng only when both are present. Brand code,
 * primary owner and department are also exposed for callers of the base type.
 */
package com.velvotia.serveturelibrary.jobsearch.model.rgs

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem

class RGSExternalJob : BaseJobSearchItem() {
    @SerializedName("Id")
    var id: String? = null

    @SerializedName("BrandCode")
    var RGSbrandCode: String? = null

    @SerializedName("Description")
    var RGSdescription: String? = null

    @SerializedName("Longitude")
    var longitude: Double? = null

    @SerializedName("Latitude")
    var latitude: Double? = null

    @SerializedName("City")
    var city: String? = null

    @SerializedName("PostalCode")
    var RGSpostalCode: String? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("WebSalaryLow")
    var RGSpayRate: Double? = null

    @SerializedName("StateProvince")
    var stateProvince: RGSStateProvince? = null

    @SerializedName("Department")
    var department: RGSDepartment? = null

    @SerializedName("PrimaryOwnerId")
    var RGSprimaryOwnerId: Int? = null

    @SerializedName("ERecruitId")
    var eRecruitId: Int? = null

    /**
     * Without an annotation, Gson reads this under the key "extraFieldsForFilters".
     */
    var extraFieldsForFilters: Map<String, String>? = null


    /**
     * Both orderId and jobOrderId come from eRecruitId, so they are always equal.
     */
    override val orderId: Long?
        get() {
        return eRecruitId?.toLong()
    }

    override val jobOrderId: Long?
        get() {
        return eRecruitId?.toLong()
    }

    override val municipality: String?
        get() {
        return city
    }

    override val postalCode: String?
        get() {
        return RGSpostalCode
    }

    override val jobDescription: String?
        get() {
        return RGSdescription
    }

    override val region: String?
        get() {
        return stateProvince?.name
    }

    /**
     * Unlike a non-nullable pay field, this setter stores null as well.
     */
    override var payRate: Double?
        get() {
        return RGSpayRate
    }
        set(value) { RGSpayRate = value }

    override var jobTitle: String?
        get() {
        return title
    }
        set(value) { title = value }

    override val latLong: LatLng?
        get() {
        // These are mutable properties, so Kotlin cannot smart-cast them after the null check, and
        // !! is used instead. If either coordinate is missing, the result is null, never a partial
        // point.
        return if (latitude != null && longitude != null) {
            LatLng(latitude!!, longitude!!)
        } else {
            null
        }
    }

    override val locationString: String?
        get() {
        // Nulls appear as "null": city "Leeds", region null and postal code "LS1" give "Leeds
        // ,null ,LS1".
        return "${municipality} ,${region} ,${postalCode}"
    }

    override val brandCode: String?
        get() {
        return RGSbrandCode
    }

    override var primaryOwnerId: Int?
        get() {
        return RGSprimaryOwnerId
    }
        set(value) { RGSprimaryOwnerId = value }

    /**
     * Exposed as an override method rather than a property, and it returns the deserialized
     * department as is.
     */
    override fun getRGSDepartment(): RGSDepartment? {
        return department
    }

}
