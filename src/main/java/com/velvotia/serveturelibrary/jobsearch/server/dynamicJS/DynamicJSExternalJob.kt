package com.velvotia.serveturelibrary.jobsearch.server.dynamicJS

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem

import java.io.Serializable

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Gson-mapped job order adapted to BaseJobSearchItem. getOrderId and getJobOrderId both return the
 * same orderId.
 */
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


    override fun getOrderId(): Long? {
        return dynamicJSorderId
    }

    override fun getJobOrderId(): Long? {
        return dynamicJSorderId
    }

    override fun getMunicipality(): String? {
        return location?.city
    }

    override fun getPostalCode(): String? {
        return location?.postalCode
    }

    override fun getRegion(): String? {
        return location?.state
    }

    override fun getDateOrTake(): String? {
        return postedDate
    }

    override fun getJobDescription(): String? {
       return dynamicJSdescription
    }

    override fun getJobTitle(): String? {
        return title
    }

    /**
     * Reports the hourly minimum only; the annual figures are not used here.
     */
    override fun getPayRate(): Double? {
        return hourlyMinimum
    }

    override fun getStartDate(): String? {
        // Parses an ISO string and returns epoch millis as a string. withZone does not change the
        // instant, and Joda treats a null input as the current time.
        val date = DateTime(dynamicJSstartDate).withZone(DateTimeZone.forID("UTC"))
        return date.millis.toString()
    }

    override fun getLocationString(): String? {
        // Missing parts show as "null", e.g. "city, null, code".
        return   getMunicipality() + ", " + getRegion() + ", " + getPostalCode()
    }

    override fun getLatLong(): LatLng? {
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
