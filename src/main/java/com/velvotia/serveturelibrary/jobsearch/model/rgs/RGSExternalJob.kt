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

    /**
     * Only the low end of the web salary is mapped to the pay rate.
     */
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

    var extraFieldsForFilters: Map<String, String>? = null


    /**
     * The order id and job order id both come from eRecruitId, so they are always equal.
     */
    override fun getOrderId(): Long? {
        return eRecruitId?.toLong()
    }

    override fun getJobOrderId(): Long? {
        return eRecruitId?.toLong()
    }

    override fun getMunicipality(): String? {
        return city
    }

    override fun getPostalCode(): String? {
        return RGSpostalCode
    }

    override fun getJobDescription(): String? {
        return RGSdescription
    }

    override fun getRegion(): String? {
        return stateProvince?.name
    }

    override fun getPayRate(): Double? {
        return RGSpayRate
    }

    override fun getJobTitle(): String? {
        return title
    }

    override fun getLatLong(): LatLng? {
        // Both coordinates are required. If either is missing the result is null rather than a
        // partial point. Mutable properties can't be smart-cast, so the !! below repeats this
        // check.
        return if (latitude != null && longitude != null) {
            LatLng(latitude!!, longitude!!)
        } else {
            null
        }
    }

    override fun getLocationString(): String? {
        // Null parts print as "null". For example, city "Reno", no state and postal code "89501"
        // give "Reno ,null ,89501".
        return "${getMunicipality()} ,${getRegion()} ,${getPostalCode()}"
    }

    override fun getBrandCode(): String? {
        return RGSbrandCode
    }

    override fun getPrimaryOwnerId(): Int? {
        return RGSprimaryOwnerId
    }

    override fun getRGSDepartment(): RGSDepartment? {
        return department
    }

}
