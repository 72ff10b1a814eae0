/*
 * Gson-mapped job record from a search response, exposed to the rest of the job search code
 * through the properties it overrides from BaseJobSearchItem. Most overrides read straight from a
 * backing field, but municipality, postal code and region use the nested address object first and
 * fall back to the top-level JSON values. The setters for pay rate and distance ignore null and
 * keep the stored value. Three computed strings parse the stored order-taken and start timestamps
 * and render them in the device's default time zone.
 */
package com.velvotia.serveturelibrary.jobsearch.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.util.DateUtil
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

open class ExternalJob : BaseJobSearchItem() {

    @SerializedName("jobTitle")
    private var TWjobTitle: String? = null

    @SerializedName("jobDescription")
    private var TWjobDescription: String? = null

    @SerializedName("branchName")
    var TWbranchName: String? = null

    /**
     * Primitive IDs default to 0 when never set.
     */
    @SerializedName("jobOrderId")
    var TWjobOrderId: Long = 0

    @SerializedName("jobBoardUrl")
    var TWjobBoardUrl: String? = null

    @SerializedName("category")
    private var TWcategory: String? = null

    @SerializedName("orderId")
    var TWorderId: Long = 0

    @SerializedName("jobOrderType")
    var TWjobOrderType: String? = null

    @SerializedName("orderType")
    var TWorderType: String? = null

    @SerializedName("dateOrderTaken")
    private var TWdateOrderTaken: String? = null

    @SerializedName("payFrequency")
    var TWpayFrequency: String? = null

    @SerializedName("payRate")
    private var TWpayRate: Double = 0.0

    @SerializedName("startDate")
    private var TWstartDate: String? = null

    /**
     * Held as a non-null Int; the nullable override below reads and writes it.
     */
    @SerializedName("distance")
    var TWdistance: Int = 0

    /**
     * When present, its municipality, postal code and region take priority over the top-level
     * fields.
     */
    @SerializedName("address")
    var TWaddress: ExternalJobsAddress? = null

    @SerializedName("skills")
    var TWskills: ArrayList<String>? = null

    @SerializedName("municipality")
    private var TWmunicipality: String? = null

    @SerializedName("region")
    private var TWregion: String? = null

    // Keeps only the part before the first '-'
    @SerializedName("postalCode")
    private var TWpostalCode: String? = null
        set(postalCode) {
            // A null value stays null; "12345-6789" becomes "12345", and a value with no dash is
            // kept whole.
            field = postalCode?.split("-")?.get(0)
        }

    override val orderId: Long
        get() = TWorderId

    override val jobOrderId: Long
        get() = TWjobOrderId

    /**
     * Falls back to the top-level value when there is no address or the address's value is null.
     */
    override val municipality: String?
        get() = TWaddress?.municipality ?: TWmunicipality

    override val postalCode: String?
        get() = TWaddress?.postalCode ?: TWpostalCode

    override val region: String?
        get() = TWaddress?.region ?: TWregion

    override val category: String?
        get() = TWcategory

    override val dateOrTake: String?
        get() = TWdateOrderTaken

    override val jobDescription: String?
        get() = TWjobDescription

    override var jobTitle: String?
        get() = TWjobTitle
        set(title) {
        TWjobTitle = title
    }

    /**
     * The getter never returns null; it yields 0.0 until a value is set.
     */
    override var payRate: Double?
        get() {
        return TWpayRate
    }

        set(payRate) {
        // A null assignment is dropped, so the previous rate is kept.
        if (payRate != null) {
            TWpayRate = payRate
        }
    }

    override var startDate: String?
        get() {
        return TWstartDate
    }
        set(date) {
        TWstartDate = date
    }

    override var distance: Int?
        get() {
        return TWdistance
    }
        set(distance) {
        // Null is ignored, leaving the last distance (0 by default) in place.
        if (distance != null) {
            TWdistance = distance
        }
    }


    override val latLong: LatLng?
        get() = baseLatLng

    /**
     * Null parts print as the text "null"; for example, municipality "Austin", region "TX" and
     * postal code "78701" give "Austin ,TX , 78701".
     */
    override val locationString: String
        get() = "$municipality ,$region , $postalCode"

    val jobDateString: String
        get() {
            // The timestamp is parsed to an instant, and its milliseconds are then re-expressed as
            // local wall time in the default zone before formatting with the shared tiny date
            // pattern.
            val time = DateTime(TWdateOrderTaken).withZone(DateTimeZone.forID("UTC"))
            val localDateTime = LocalDateTime(time.millis, DateTimeZone.getDefault())
            return localDateTime.toDateTime(DateTimeZone.getDefault()).toString(DateUtil.getTinyDatePattern())
        }

    val jobStartDate: String
        get() {
            // Same conversion as the order date, applied to the start date string.
            val time = DateTime(TWstartDate).withZone(DateTimeZone.forID("UTC"))
            val localDateTime = LocalDateTime(time.millis, DateTimeZone.getDefault())
            return localDateTime.toDateTime(DateTimeZone.getDefault()).toString(DateUtil.getTinyDatePattern())
        }

    val jobTime: String
        get() {
            val time = DateTime(TWdateOrderTaken).withZone(DateTimeZone.forID("UTC"))
            val localDateTime = LocalDateTime(time.millis, DateTimeZone.getDefault())
            // "h:mm aa" is a 12-hour clock with an AM/PM marker, so an order taken at 15:05 local
            // time shows as "3:05 PM".
            return localDateTime.toDateTime(DateTimeZone.getDefault()).toString("h:mm aa")
        }
}
