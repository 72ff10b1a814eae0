/*
 * Presents nearby branches for a BranchScreen. A search runs against the RGS network interface
 * using a passed location, the stored location or the stored postal code. Results are filtered to
 * the app's brand codes and turned into map locations. addView must come first, because it creates
 * the disposable container and geocoder that later calls reach through null-safe access. Every
 * request is tracked in that container, so removeView can clear it and detach the screen.
 * setCurrentLocation, geocodeCurrentLocation and setPostalCode set the state that
 * getBranchesByCoordinates falls back on.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.content.Context
import android.location.Geocoder
import android.location.Location

import com.google.android.gms.maps.model.LatLng
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.base.BasePresenter
import com.velvotia.serveturelibrary.jobsearch.model.BranchLocation
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch
import com.velvotia.serveturelibrary.jobsearch.screen.BranchScreen
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.LanguageManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.Locale

import retrofit2.Response

class BranchPresenter(var context: Context): BasePresenter<BranchScreen> {

    private var screen: BranchScreen? = null
    private var subscription: CompositeDisposable? = null
    private var geocoder: Geocoder? = null
    /**
     * Empty means no postal code is known, and getBranchesByCoordinates then shows the zip code
     * dialog instead of searching.
     */
    private var postalCode = ""
    private var currentLocation: Location? = null
    /**
     * Holds the filtered, located result of the latest successful search and stays null until one
     * completes.
     */
    var currentLocationList: ArrayList<BranchLocation>? = null

    override fun addView(view: BranchScreen) {
        this.screen = view
        // Created anew on each attach. Before the first addView, requests still run but are not
        // tracked, and geocodeCurrentLocation does nothing.
        subscription = CompositeDisposable()
        geocoder = Geocoder(context, Locale.getDefault())
    }

    override fun removeView() {
        this.screen = null
        subscription?.clear()
    }

    /**
     * A passed location takes precedence over the stored one but is not saved. A successful
     * response without a body only hides loading, and a non-success response shows its HTTP status
     * message.
     */
    fun getBranchesByCoordinates(radius: Int, location: Location?= null){
        val currentLoc = location ?: this.currentLocation
        if (currentLoc != null) {
            screen?.showLoading()
            val disposable = RGSServer.getRGSNetworkInterface()?.getBranchesCoordinates(
                DataManager.stringValueWithKey("RGSToken"), radius,
                    currentLoc.latitude, currentLoc.longitude)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response:  Response<ArrayList<RGSBranch>> ->
                    if (response.isSuccessful) {
                        response.body()?.let { branches ->
                            loadBranches(branches)
                        }
                    }
                    else{
                        screen?.showMessage(response.message())
                    }
                    screen?.hideLoading()
                },{ t: Throwable ->
                    screen?.hideLoading()
                    screen?.showMessage(LanguageManager.getInstance().getString(R.string.general_network_error_message))
                    (t as java.lang.Throwable).printStackTrace()
                })

            // Tracking the request lets removeView's clear dispose it while it is still in flight.
            disposable?.let { subscription?.add(it) }
        } else {
            // No location known: search by postal code if one is set, otherwise ask for it
            if(postalCode.isEmpty()){
                screen?.showZipCodeDialog()
            }
            else {
                getBranchesByPostalCode(radius)
            }
        }
    }

    /**
     * Sends the postal code last stored by setPostalCode. Responses and errors are handled the
     * same way as in getBranchesByCoordinates.
     */
    fun getBranchesByPostalCode(radius: Int) {
        screen?.showLoading()
        val disposable = RGSServer.getRGSNetworkInterface()?.getBranchesPostalCode(
            DataManager.stringValueWithKey("RGSToken"), radius,
            postalCode)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ response:  Response<ArrayList<RGSBranch>> ->
                if (response.isSuccessful){
                    response.body()?.let { branches ->
                        loadBranches(branches)
                    }
                }
                else{
                    screen?.showMessage(response.message())
                }
                screen?.hideLoading()
            },{ t: Throwable ->
                screen?.hideLoading()
                screen?.showMessage(LanguageManager.getInstance().getString(R.string.general_network_error_message))
                (t as java.lang.Throwable).printStackTrace()
            })

        disposable?.let { subscription?.add(it) }
    }

    private fun loadBranches(branchList: java.util.ArrayList<RGSBranch>) {
        val newBranchList = java.util.ArrayList<BranchLocation>()
        val brandCodes = Config.getInstance().getApplicationBrandCode(context)
        // Keeps only the branches whose brand code indexOf finds among the application's brand
        // codes.
        val filteredRgsBranchList = branchList.filter { branch->
            brandCodes.indexOf(branch.brandCode) != -1}
        // Branches lacking a latitude or a longitude are dropped, so newBranchList can be shorter
        // than the filtered list.
        filteredRgsBranchList.forEach{ rgsBranch->
            rgsBranch.location?.lat?.let { lat ->
                rgsBranch.location?.long?.let { long ->
                    val branchLoc = LatLng(lat, long)
                    val branchLocation = BranchLocation(branchLoc, rgsBranch)
                    newBranchList.add(branchLocation)
                }
            }
        }
        currentLocationList = newBranchList
        // The screen gets both the unfiltered server list and the filtered, located list.
        screen?.loadBranchList(branchList, newBranchList)
    }

    fun setCurrentLocation(location: Location?) {
        this.currentLocation = location
    }

    fun setPostalCode(postalCode: String) {
        this.postalCode = postalCode
    }

    @Throws(IOException::class)
    fun geocodeCurrentLocation(postalCode:String){
        // Asks for at most one match and uses the first one. No match, or a null geocoder, leaves
        // the stored location unchanged. An IOException from the geocoder propagates to the
        // caller.
        geocoder?.getFromLocationName(postalCode, 1 )?.let { addresses->
            if (addresses.isNotEmpty()) {
                val data = addresses[0]
                val currentLocation = Location("")
                currentLocation.latitude = data.latitude
                currentLocation.longitude = data.longitude
                setCurrentLocation(currentLocation)
            }

        }

    }
}
