/*
 * Maps one job order parsed by Gson onto the shared BaseJobSearchItem view, so list code can read
 * id, place, pay and dates without knowing this source's field names. Most overrides just return a
 * raw field. A few derive values: the start date as epoch millis, a joined location string, and
 * coordinates parsed from text.
 */
package com.velvotia.serveturelibrary.jobsearch.server.dynamicJS

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem

import java.io.Serializable

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class DynamicJSExternalJob: BaseJobSearchItem(), Serializable {
    @SerializedName("title")
    var title: String? = null
    @SerializedName("description")
    var dynamicJSdescription: String? = null
    @SerializedName("location")
    var location: DynamicJSLocationModel? = null
    @SerializedName("orderId")
    var dynamicJSorderId: Long? = 0L
    @SerializedName("startDate")
    var dynamicJSstartDate: String? = null
    @SerializedName("endDate")
    var endDate: String? = null
    @SerializedName("postedDate")
    var postedDate : String? = null
    @SerializedName("daysOfWeek")
    var daysOfWeek : String? = null
    @SerializedName("annualMinimum")
    var annualMinimum : Double? = null
    @SerializedName("annualMaximum")
    var annualMaximum : Double? = null
    @SerializedName("hourlyMinimum")
    var hourlyMinimum : Double? = null
    @SerializedName("hourlyMaximum")
    var hourlyMaximum : Double? = null
    @SerializedName("statusId")
    var statusId : Int? = null


    /**
     * orderId and jobOrderId both report the same dynamicJSorderId.
     */
    override val orderId: Long?
        get() {
        return dynamicJSorderId
    }

    override val jobOrderId: Long?
        get() {
        return dynamicJSorderId
    }

    override val municipality: String?
        get() {
        return location?.city
    }

    override val postalCode: String?
        get() {
        return location?.postalCode
    }

    override val region: String?
        get() {
        return location?.state
    }

    override val dateOrTake: String?
        get() {
        return postedDate
    }

    override val jobDescription: String?
        get() {
       return dynamicJSdescription
    }

    override var jobTitle: String?
        get() {
        return title
    }
        set(value) { title = value }

    /**
     * Pay rate is the hourly minimum; setting it overwrites hourlyMinimum.
     */
    override var payRate: Double?
        get() {
        return hourlyMinimum
    }
        set(value) { hourlyMinimum = value }

    /**
     * Setting startDate writes the base property, but this getter reads only dynamicJSstartDate,
     * so a value that was set is not read back here.
     */
    override var startDate: String?
        get() {
        // Parses an ISO string and returns epoch millis as a string. withZone does not change the
        // instant. A missing start date gives null.
        val raw = dynamicJSstartDate ?: return null
        val date = DateTime(raw).withZone(DateTimeZone.forID("UTC"))
        return date.millis.toString()
    }
        set(value) { super.startDate = value }

    override val locationString: String
        get() {
        // String concatenation turns a null part into the text null. For example, city Austin with
        // no state and postal code 78701 gives "Austin, null, 78701".
        return   municipality + ", " + region + ", " + postalCode
    }

    override val latLong: LatLng?
        get() {
        var latLong: LatLng? = null
        if(location != null && location?.latitude != null && location!!.latitude!!.isNotEmpty()){
            if(location != null){
               val latString = location!!.latitude
                if(location!!.longitude != null && location!!.longitude!!.isNotEmpty()) {
                    val lonString = location!!.longitude
                    latLong = LatLng(latString!!.toDouble(), lonString!!.toDouble())
                }
            }
        }

        return latLong

    }
}
