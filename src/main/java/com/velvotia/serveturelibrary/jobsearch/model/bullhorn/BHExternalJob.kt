/*
 * Gson fills the annotated fields of this job record from JSON, and the overrides present them
 * through the shared BaseJobSearchItem properties. Ids are widened to Long, and numeric dates are
 * turned into strings. Address parts come from the nested BHaddress, and categories come from
 * bhCategories. A read-only override returns null whenever its nested object is absent.
 */
package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem

class BHExternalJob : BaseJobSearchItem() {
    @SerializedName("customDate1")
    var customDate1: Long? = null

    @SerializedName("customText1")
    var customText: String? = null

    /**
     * Non-nullable and defaulting to 0.0, so a missing "payRate" reads back as 0.0, and the
     * payRate setter below ignores null, so it cannot be cleared.
     */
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

    @SerializedName("categories")
    var bhCategories: BHCategories? = null

    var isDeleted: Boolean = false

    override val orderId: Long?
        get() {
        return id?.toLong()
    }

    /**
     * Same source as orderId, so both ids are always equal here.
     */
    override val jobOrderId: Long?
        get() {
        return id?.toLong()
    }

    override val municipality: String?
        get() {
        return BHaddress?.city
    }

    override val postalCode: String?
        get() {
        return BHaddress?.zip
    }

    override val region: String?
        get() {
        return BHaddress?.state
    }

    override val category: String?
        get() {
        // Returns the first category's name. Both an empty list and a missing list give null; for
        // data [A, B] it returns A's name.
        return if (bhCategories?.data?.isEmpty() == true) null else bhCategories?.data?.first()?.name
    }

    override val dateOrTake: String?
        get() {
        return dateAdded?.toString()
    }

    override val jobDescription: String?
        get() {
        return publicDescription
    }

    override var jobTitle: String?
        get() {
        return title
    }
        set(value) { title = value }

    override var payRate: Double?
        get() {
        return BHpayRate
    }
        set(value) { value?.let { BHpayRate = it } }

    override var startDate: String?
        get() {
        return BHstartDate?.toString()
    }
        set(value) { BHstartDate = value?.toLong() }

    override val categories: ArrayList<BHCategory>?
        get() {
        return bhCategories?.data
    }

    override val locationString: String?
        get() {
        // Null parts are interpolated as the text "null", so city "Austin", no state and zip
        // "78701" give "Austin ,null , 78701".
        return "${municipality} ,${region} , ${postalCode}"
    }

    override val latLong: LatLng?
        get() {
        return baseLatLng
    }
}
