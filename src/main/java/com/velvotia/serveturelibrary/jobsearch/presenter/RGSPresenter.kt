/*
 * Gives job search items a distance in miles and a region, then keeps only the listed brands. It
 * also authenticates with the RGS server and saves the returned token for later calls. The network
 * work runs on the io scheduler, and its result is handled on the main thread.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.content.Context
import android.location.Location

import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSExternalJob
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSLoginResponse
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.util.DataManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class RGSPresenter(val context: Context) {

    /**
     * Changes the items in place and returns a new list with only the brand-matched items.
     */
    fun getListWithDistance(
        fromCoordinates: Location?,
        currentRegion: String,
        searchList: ArrayList<BaseJobSearchItem>,
        brandCodes: ArrayList<String>
    ): ArrayList<BaseJobSearchItem> {
        val localSearchList = ArrayList<BaseJobSearchItem>()
        for (item in searchList) {
            if (item.latLong != null) {
                val itemLocation = Location("")
                itemLocation.latitude = item.latLong!!.latitude
                itemLocation.longitude = item.latLong!!.longitude
                // While fromCoordinates is null, this point keeps Location's default of 0.0, 0.0,
                // so distances are measured from that point.
                val from = Location("")
                if (fromCoordinates != null) {
                    from.latitude = fromCoordinates.latitude
                    from.longitude = fromCoordinates.longitude
                }
                // metres to miles
                item.distance = (itemLocation.distanceTo(from) * 0.000621371).toInt()
                // Every positioned item gets currentRegion first; an RGSExternalJob then takes its
                // state or province name instead, which may be null.
                item.setRegion(currentRegion)
                if (item is RGSExternalJob) {
                    item.setRegion(item.stateProvince?.name)
                }
                localSearchList.add(item)
            }
        }
        // The filter runs over searchList. The order of the input is kept.
        return getListFilteredByEntityIdAndBrandId(brandCodes, searchList)
    }

    /**
     * Keeps each item whose brandCode is in brandCodes. An empty brandCodes list returns an empty
     * list.
     */
    private fun getListFilteredByEntityIdAndBrandId(
        brandCodes: ArrayList<String>,
        searchList: ArrayList<BaseJobSearchItem>
    ): ArrayList<BaseJobSearchItem> {
        var mutatedList = ArrayList<BaseJobSearchItem>()
        for (item in searchList) {
            if (brandCodes.contains(item.brandCode)) {
                mutatedList.add(item)
            }
        }
        return mutatedList
    }

    /**
     * Sends the username and password from RGSServer to authenticate. Nothing happens when the
     * network interface is null.
     */
    fun initRGSJobSearch() {
        val params = HashMap<String, String?>()
        params["username"] = RGSServer.RGSUsername
        params["password"] = RGSServer.RGSPassword
        if (RGSServer.getRGSNetworkInterface() != null) {
            // The request runs on the io scheduler, and its callbacks run on the main thread.
            RGSServer.getRGSNetworkInterface()?.authenticate(params)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer { response: Response<RGSLoginResponse> ->
                    if (response.isSuccessful) {
                        // The token is stored only when the response succeeds and both the body
                        // and its token are non-null.
                        if (response.body() != null) {
                            if (response.body()?.token != null) {
                                // The token is saved with a "Bearer " prefix, so readers of
                                // "RGSToken" get the full header value.
                                DataManager.putStringValueWithKey(
                                    "RGSToken", "Bearer " + response.body()!!.token!!
                                )
                            }
                        }
                    }
                }, Consumer { t: Throwable? ->
                    (t as java.lang.Throwable?)?.printStackTrace()
                })
        }
    }
}
