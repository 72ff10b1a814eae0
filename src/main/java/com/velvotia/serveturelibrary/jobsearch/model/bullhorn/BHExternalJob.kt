package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem

class BHExternalJob : BaseJobSearchItem() {
    @SerializedName("customDate1")
    var customDate1: Long? = null

    @SerializedName("customText1")
    var customText: String? = null

    @SerializedName("payRate")
    var BHpayRate: Double = 0.0

    @SerializedName("address")
    var BHaddress: BHAddress? = null

    @SerializedName("startDate")
    var BHstartDate: Long? = null

    @SerializedName("publicDescription")
    var publicDescription: String? = null

    var id: Int? = null

    var title: String? = null

    @SerializedName("_score")
    var score: Double? = null

    @SerializedName("dateAdded")
    var dateAdded: Long? = null

    var dateEnd: Long? = null

    // Renamed JVM getter avoids clashing with getCategories() below
    @get:JvmName("getCategories_2")
    var categories: BHCategories? = null

    var isDeleted: Boolean = false

    override fun getOrderId(): Long? {
        return id?.toLong()
    }

    override fun getJobOrderId(): Long? {
        return id?.toLong()
    }

    override fun getMunicipality(): String? {
        return BHaddress?.city
    }

    override fun getPostalCode(): String? {
        return BHaddress?.zip
    }

    override fun getRegion(): String? {
        return BHaddress?.state
    }

    override fun getCategory(): String? {
        // first() throws on an empty list, so an empty category list returns null here. A missing
        // list also gives null through the safe calls.
        return if (categories?.data?.isEmpty() == true) null else categories?.data?.first()?.name
    }

    override fun getDateOrTake(): String? {
        // The raw dateAdded number is returned as text, not formatted as a date.
        return dateAdded?.toString()
    }

    override fun getJobDescription(): String? {
        return publicDescription
    }

    override fun getJobTitle(): String? {
        return title
    }

    override fun getPayRate(): Double? {
        // Never null, because BHpayRate defaults to 0.0. A job with no payRate reads as 0.0.
        return BHpayRate
    }

    override fun getStartDate(): String? {
        return BHstartDate?.toString()
    }

    override fun getCategories(): ArrayList<BHCategory>? {
        return categories?.data
    }

    override fun getLocationString(): String? {
        // Null parts print as the text "null". For example, city "Austin", no state and zip
        // "78701" give "Austin ,null , 78701".
        return "${getMunicipality()} ,${getRegion()} , ${getPostalCode()}"
    }

    override fun getLatLong(): LatLng? {
        return super.getBaseLatLng()
    }
}
