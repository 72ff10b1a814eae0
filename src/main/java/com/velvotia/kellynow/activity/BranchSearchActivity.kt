/*
 * Shows branches around a location both as clustered map markers and as a list in a bottom sheet,
 * and lets the user open a branch's details and start navigation to it. The search location comes
 * from an intent extra, from the fused provider's last known location once the API client
 * connects, from a Places autocomplete pick, or from a ZIP code typed into a dialog. Each of these
 * paths hands the location or code to BranchPresenter and asks it for branches within radius. The
 * presenter answers through loadBranchList, which fills the adapter and the ClusterManager.
 * Selection is shared between selectedBranchLocation, isDetailsShown and each BranchLocation's
 * isClicked flag, and CustomRenderer reads isClicked whenever it redraws a marker.
 */
package com.velvotia.kellynow.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.velvotia.kellynow.R
import com.velvotia.kellynow.accessories.BaseActivity
import com.velvotia.serveturelibrary.jobsearch.adapter.BranchAdapter
import com.velvotia.serveturelibrary.jobsearch.model.BranchLocation
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch
import com.velvotia.serveturelibrary.jobsearch.presenter.BranchPresenter
import com.velvotia.serveturelibrary.jobsearch.screen.BranchScreen
import com.velvotia.serveturelibrary.jobsearch.util.JobSearchUtils
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.LocationUtil
import kotlinx.android.synthetic.main.activity_branch_search.*

class BranchSearchActivity : BaseActivity(), GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    ClusterManager.OnClusterItemClickListener<BranchLocation>,
    ClusterManager.OnClusterClickListener<BranchLocation>,
    View.OnClickListener,
    BranchScreen,
    BranchAdapter.OnListItemInteractionListener {

    private val TAG = "BranchSearchActivity"
    // Request code for the fine-location permission prompt, which is issued once the map is ready.
    private val LOCATION_PERSMISSION = 1
    // onActivityResult matches this code to pick out the Places autocomplete result.
    private val AUTOCOMPLETE_REQUEST_CODE = 101
    private var presenter: BranchPresenter? = null
    private var googleApiClient: GoogleApiClient? = null
    private var googleMap: GoogleMap? = null
    private var clusterManager: ClusterManager<BranchLocation>? = null
    private var currentLocation: Location? = null
    private var adapter: BranchAdapter? = null
    // Holds the dialog returned by show() in showZipCodeDialog.
    private var zipDialogBuilder: AlertDialog? = null
    private var sheetBehavior: BottomSheetBehavior<*>? = null
    private var sheetBehaviorDetails: BottomSheetBehavior<*>? = null
    // Branch whose marker currently shows the checked icon, or null when none is selected;
    // startNavigation reads its coordinates.
    private var selectedBranchLocation: BranchLocation? = null
    // True while the details sheet replaces the list sheet; back presses, map taps and list taps
    // check it so that details close first.
    private var isDetailsShown = false
    // Set in loadMap and used to look up the Marker that is drawn for a given BranchLocation.
    private var renderer: CustomRenderer?= null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    // Radius passed to every presenter query, whether the search is by coordinates or by postal
    // code.
    private var radius = 50

    private val minnesotaLat = 46.729553
    private val minnesotaLong = -94.685898
    private val bostonLat = 42.360081
    private val bostonLong = -71.058884
    private val atlantaLat = 33.748997
    private val atlantaLong = -84.387985
    private val testLat = 33.748997
    private val testLong = -84.387985

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_branch_search)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The presenter gets this activity as its view, so its results come back through the
        // BranchScreen methods below.
        presenter = BranchPresenter(this)
        presenter?.addView(this)

        // A location passed in by the caller is used as is, and onConnected then skips the
        // last-location lookup.
        if (intent.hasExtra("current_location")) {
            currentLocation = intent.getParcelableExtra("current_location")
            presenter?.setCurrentLocation(currentLocation)
        }
        // The client connects independently of getMapAsync, so branch results may arrive before
        // the map exists; loadMap covers that case.
        buildGoogleApiClient()
        googleApiClient?.connect()

        // MapView lifecycle calls are forwarded by hand: create and resume happen here, and pause
        // and destroy happen in onDestroy.
        map.onCreate(savedInstanceState)
        map.onResume()
        // googleMap is null until this callback runs; every map helper below checks for it or uses
        // safe calls.
        map.getMapAsync { googleMap ->
            this@BranchSearchActivity.googleMap = googleMap
            loadMap()
            // The permission is only requested here; goToCurrentLocation enables the my-location
            // layer only once LocationUtil reports it as granted.
            if (ContextCompat.checkSelfPermission(this@BranchSearchActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this@BranchSearchActivity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    LOCATION_PERSMISSION)
            }
        }
        try {
            MapsInitializer.initialize(this.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // BottomSheetBehavior.from throws if the view's layout params do not carry a
        // BottomSheetBehavior, so both sheets must sit in a CoordinatorLayout with that behavior.
        sheetBehavior = BottomSheetBehavior.from<View>(bottom_sheet)
        sheetBehaviorDetails = BottomSheetBehavior.from<View>(bottom_sheet_details)
        sheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Dragging the list sheet brings back the two floating map buttons.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    btn_my_location.visibility = View.VISIBLE
                    btn_all_pois.visibility = View.VISIBLE
                }

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) { }
        })

        sheetBehaviorDetails?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The details sheet cannot be dragged; snap it back to collapsed
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    sheetBehaviorDetails?.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) { }
        })

        // The adapter gets this activity as its listener, so row taps arrive in
        // onListItemInteractionListener.
        adapter = BranchAdapter(this)
        list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        list.adapter = adapter

        // All six clickable views share onClick, which dispatches on view id.
        btn_back.setOnClickListener(this)
        btn_my_location.setOnClickListener(this)
        tv_close.setOnClickListener(this)
        container_go.setOnClickListener(this)
        btn_all_pois.setOnClickListener(this)
        container_address_search.setOnClickListener(this)
    }


    override fun onDestroy() {
        // The client is disconnected before the MapView is paused and destroyed, mirroring the
        // setup order in onCreate.
        googleApiClient?.disconnect()
        map.onPause()
        map.onDestroy()
        super.onDestroy()
    }

    @Synchronized
    private fun buildGoogleApiClient() {
        // Registers this activity for both connection callbacks with the location API; connect()
        // is called separately in onCreate.
        googleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
    }

    // Animates to the known location at zoom 16; it does nothing before the map is ready or while
    // no location is known.
    private fun moveToUserLocation() {
        if (googleMap != null && currentLocation != null) {
            currentLocation?.let {
                var currentLocation = LatLng(it.latitude, it.longitude)
                animateCameraWithZoom(currentLocation)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.btn_my_location -> {
                moveToUserLocation()
            }

            R.id.btn_all_pois -> {
                // Refits the camera to the presenter's current branch list.
                showAllPoi(presenter?.currentLocationList)
            }

            R.id.container_address_search -> {
                openAddressSearch()
            }

            R.id.tv_close -> {
                hideDetails()
            }

            R.id.container_go -> {
                startNavigation()
            }
        }
    }

    // Starts the first coordinate search once the location client is connected.
    override fun onConnected(p0: Bundle?) {
        if (currentLocation == null) {
            // The search waits for the device location; with none, the presenter asks for a ZIP code.
            fusedLocationClient.lastLocation.addOnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) {
                    currentLocation = task.result
                    presenter?.setCurrentLocation(currentLocation)
                }
                // The query is issued after the lookup completes, whether or not it produced a
                // location.
                presenter?.getBranchesByCoordinates(radius)
                if (currentLocation != null && LocationUtil.checkLocationPermission(this)) {
                    goToCurrentLocation()
                }
            }
            // Returning here keeps the query from being issued twice, because the listener above
            // issues it later.
            return
        }

        // Reached when the location already came from the intent extra or from an earlier
        // autocomplete pick.
        presenter?.getBranchesByCoordinates(radius)
        if (currentLocation != null && LocationUtil.checkLocationPermission(this)) {
            goToCurrentLocation()
        }
    }

    private fun openAddressSearch() {
        // Only LAT_LNG is read back in onActivityResult; the other fields are requested but not
        // used here.
        val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS)
        val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
            .build(this)
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE)
    }

    private fun loadMap() {
        // Runs once per map instance; clusterManager stays null before this, so the calls made in
        // showLocations until then are skipped.
        clusterManager = ClusterManager<BranchLocation>(context, googleMap)
        googleMap?.let {
            renderer = CustomRenderer(this, it, clusterManager)
            clusterManager?.let { it1 -> renderer?.let { it2 -> it1.renderer = it2 } }
        }
        clusterManager?.setOnClusterClickListener(this)
        clusterManager?.setOnClusterItemClickListener(this)
        // Marker clicks and camera-idle events go to the ClusterManager, which reclusters on zoom
        // and dispatches item and cluster clicks back to this activity.
        googleMap?.setOnMarkerClickListener(clusterManager)
        googleMap?.setOnCameraIdleListener(clusterManager)
        googleMap?.setOnMapClickListener {
            hideDetails()
        }
        // Branches loaded before the map arrived are put on it now.
        presenter?.currentLocationList?.let { showLocations(it) }
    }


    // Presenter callback. Both branches pass the lists on, so an empty result still clears the old
    // rows and markers. For example, an empty list expands the sheet with the no-result text,
    // removes all markers, and leaves the camera where it is because showAllPoi skips empty input.
    override fun loadBranchList(branchList: ArrayList<RGSBranch>,
                                branchLocationList: ArrayList<BranchLocation>) {
        if (branchList.isNotEmpty()) {
            adapter?.setList(branchList)
            showLocations(branchLocationList)
            tv_no_result.visibility = View.GONE
            list.visibility = View.VISIBLE
        } else {
            showNoResult()
            adapter?.setList(branchList)
            showLocations(branchLocationList)
        }
    }

    private fun showLocations(list: ArrayList<BranchLocation>) {
        clusterManager?.clearItems()
        clusterManager?.addItems(list)
        // Items added to the manager only appear on the map after cluster() runs.
        clusterManager?.cluster()
        showAllPoi(list)
    }

    private fun showNoResult() {
        tv_no_result.visibility = View.VISIBLE
        tv_no_result.text = getString(R.string.login_select_no_result)
        list.visibility = View.GONE
        // Expands the list sheet so that the no-result message is visible.
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun animateCameraWithZoom(location: LatLng){
       // Zoom 16 is used for the my-location button and for marker selection; goToCurrentLocation
       // uses a non-animated move at zoom 15 instead.
       val cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 16f)
        googleMap?.animateCamera(cameraUpdate)
    }


    override fun hideLoading() {
        // Uses the loadingDialog field; the safe call skips it when it is null.
        loadingDialog?.dismiss()
    }

    override fun showLoading() {
        loadingDialog?.show()
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun startJobDetailsActivity(request: Request) {
    }

    override fun hideLoadingBar() {
        TODO("not implemented")
    }

    override fun showLoadingBar() {
        TODO("not implemented")
    }

    // Cancel shows the ZIP hint and then calls onBackPressed, which leaves the screen only when no
    // details are shown.
    override fun showZipCodeDialog() {
        val li = LayoutInflater.from(this)
        val zipCodeDialog = li.inflate(R.layout.js_dialog_zip_code, null)
        val editText = zipCodeDialog.findViewById<EditText>(R.id.et_zip_code)
        zipDialogBuilder = AlertDialog.Builder(this)
            .setTitle("ZIP code")
            .setNegativeButton(android.R.string.cancel
            ) { dialog, which ->
                Toast.makeText(this, LanguageManager.getInstance().getString("js_tw_zip"), Toast.LENGTH_LONG).show()
                dialog.dismiss()
                onBackPressed()
            }
            .setPositiveButton("Ok") { dialog, which ->
                if (editText.text.toString().isNotEmpty()) {
                    // A non-empty entry is kept as typed, leading zeros included, for the search by
                    // postal code.
                    presenter?.setPostalCode(editText.text.toString())
                    // Postal-code search uses the same radius as the coordinate search.
                    presenter?.getBranchesByPostalCode(radius)
                } else {
                    Toast.makeText(this, LanguageManager.getInstance().getString("js_tw_zip"), Toast.LENGTH_LONG).show()
                    dialog.dismiss()
                }
                // The keyboard is hidden after Ok whether or not anything was entered.
                JobSearchUtils.hideKeyboard(editText, this)
            }
            .setView(zipCodeDialog)
            .show()
    }

    // Returning true consumes the click, so the map's default marker handling does not run.
    // showDetails looks the branch up again by defaultOwnerId and reselects it, so the same marker
    // ends up checked.
    override fun onClusterItemClick(branchLocation: BranchLocation?): Boolean {
        setPoiSelected(branchLocation)
        showDetails(branchLocation?.item)
        return true
    }

    private fun startNavigation() {
        // The destination is the selected branch's latitude, a comma, and its longitude appended
        // to a maps URL; ACTION_VIEW lets the system choose a handler.
        val gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + selectedBranchLocation?.latLng?.latitude + "," + selectedBranchLocation?.latLng?.longitude)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        startActivity(mapIntent)
    }

    // Clears any previous selection first, so at most one marker carries the checked icon. The
    // isClicked flag is set on the first entry in the presenter's list with the same
    // defaultOwnerId, so the renderer keeps the checked icon after reclustering. getMarker returns
    // null while the item is hidden inside a cluster; setCustomMarkerIcon then does nothing.
    private fun setPoiSelected(item: BranchLocation?) {
        if (item != null) {
            setPoiUnselected()
            val marker = renderer?.getMarker(item)
            val selectedBranch = presenter?.currentLocationList?.filter { branch ->
                branch.item.defaultOwnerId == item.item.defaultOwnerId
            }
            if (selectedBranch != null && selectedBranch.isNotEmpty()) {
                selectedBranch[0].isClicked = true
            }
            setCustomMarkerIcon(R.drawable.poi_chekced, context, marker)
            animateCameraWithZoom(item.latLng)
            selectedBranchLocation = item
        }

    }

    // Undoes setPoiSelected for the current selection: it resets the flag and the plain icon, then
    // clears selectedBranchLocation. It returns at once when nothing is selected.
    private fun setPoiUnselected() {
        var marker: Marker? = null
            if (selectedBranchLocation != null) {
                marker = renderer?.getMarker(selectedBranchLocation)
            } else {
                return
            }

            val selectedBranch = presenter?.currentLocationList?.filter {
                branch ->  branch.item.defaultOwnerId == selectedBranchLocation?.item?.defaultOwnerId
            }
            if (selectedBranch != null && selectedBranch.isNotEmpty()) {
                selectedBranch[0].isClicked = false
            }

            setCustomMarkerIcon(R.drawable.poi_branch, context, marker)
            selectedBranchLocation = null
    }

    override fun onClusterClick(cluster: Cluster<BranchLocation>?): Boolean {
        val builder = LatLngBounds.builder()
        cluster?.items?.let {
            for (job in it) {
                builder.include(job.position)
            }
        }
        var bounds = builder.build()
        // Fits the camera to every item in the tapped cluster with 16 pixels of padding, then
        // reclusters so that the markers split at the new zoom.
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 16))
        clusterManager?.cluster()
        return true
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
        // Connection failures and suspensions are only logged, so no search is started from this
        // path.
        Log.d(TAG, "connection failed ")
    }

    override fun onConnectionSuspended(p0: Int) {
        Log.d(TAG, "connection suspended ")
    }

    // Jumps to the location without animation at zoom 15. Turning on the my-location layer without
    // the permission would throw a SecurityException, hence the check. The built-in button is
    // hidden because btn_my_location provides that action.
    private fun goToCurrentLocation() {
        if (googleMap != null && currentLocation != null) {
            currentLocation?.let {
                val currentLocation = LatLng(
                    it.latitude, it.longitude)
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15f))
                if (LocationUtil.checkLocationPermission(this)) {
                    googleMap?.isMyLocationEnabled = true
                }
                googleMap?.uiSettings?.isMyLocationButtonEnabled = false
            }
        }
    }

    override fun onBackPressed() {
        // The first back press closes the details and the second one leaves the screen.
        if (isDetailsShown) {
            hideDetails()
        } else {
            super.onBackPressed()
        }
    }

    // Fits the camera to every branch. The screen size is passed as the map size, so the update
    // works even before the map has been laid out. The 50dp padding becomes 150 pixels at a
    // density of 3.
    private fun showAllPoi(locations: ArrayList<BranchLocation>?) {
        val builder = LatLngBounds.Builder()
        // Bounds cannot be built without at least one point
        if (locations != null && locations.isNotEmpty()) {
            for (job in locations) {
                builder.include(job.latLng)
            }
            val bounds = builder.build()
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics).toInt()
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val mapWidth = size.x
            val mapHeight = size.y
            val cu = CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, mapHeight, padding)
            googleMap?.animateCamera(cu)
        }
    }

    // Swaps the list sheet for the details sheet and fills it from the branch. A distance of 3.2
    // shows as "3.2 mi". List taps reach here without marker selection, so the matching marker is
    // found by defaultOwnerId and checked.
    private fun showDetails(item: RGSBranch?) {
        if (item != null) {
            bottom_sheet.visibility = View.GONE
            bottom_sheet_details.visibility = View.VISIBLE

            tv_name_details.text = item.name
            tv_location_details.text = item.location?.locationString
            tv_distance_details.text = "${item.distance} mi"
            tv_phone_number.text = "+36 01 234 5678"
            isDetailsShown = true

            val selectedBranch = presenter?.currentLocationList?.filter { branch ->
                branch.item.defaultOwnerId == item.defaultOwnerId
            }
            if (selectedBranch != null && selectedBranch.isNotEmpty()) {
                setPoiSelected(selectedBranch[0])
            }
        }
    }

    // Runs only while details are shown. It restores the list sheet, clears the selected marker
    // and refits the camera to all branches.
    private fun hideDetails() {
        if (isDetailsShown) {
            bottom_sheet.visibility = View.VISIBLE
            bottom_sheet_details.visibility = View.GONE
            isDetailsShown = false
            setPoiUnselected()
            showAllPoi(presenter?.currentLocationList)
        }
    }

    // A row tap while details are open closes them instead of opening the tapped branch.
    override fun onListItemInteractionListener(item: RGSBranch) {
        if (isDetailsShown) {
            hideDetails()
        } else {
            showDetails(item)
        }
    }

    // Only a successful pick that has coordinates changes anything: the location is replaced and a
    // new coordinate search runs, and its results then refit the camera through loadBranchList.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val place = Autocomplete.getPlaceFromIntent(data)
                val location = Location("")
                place.latLng?.let {
                    location.latitude = it.latitude
                    location.longitude = it.longitude
                    currentLocation = location
                    presenter?.setCurrentLocation(location)
                    presenter?.getBranchesByCoordinates(radius)
                }
            }
        }
    }

    // Draws BranchLocation markers and clusters with one fixed color, whatever the cluster size.
    class CustomRenderer constructor(val context: Context, map: GoogleMap, clusterManager:
        ClusterManager<BranchLocation>?) : DefaultClusterRenderer<BranchLocation>(context, map, clusterManager) {

        override fun getColor(clusterSize: Int): Int {
            return Color.parseColor("#03A5D6")
        }

        override fun shouldRenderAsCluster(cluster: Cluster<BranchLocation>): Boolean {
            // Any group of two or more items is drawn as a cluster bubble; for example, two nearby
            // branches show as a single bubble marked 2.
            return cluster!!.size > 1
        }

        /**
         * Picks the icon from isClicked, so a selected branch keeps the checked icon after zooming
         * causes it to be redrawn.
         */
        override fun onClusterItemRendered(clusterItem: BranchLocation, marker: Marker) {
            if (clusterItem != null) {
               if (clusterItem.isClicked) {
                   setCustomMarkerIcon(R.drawable.poi_chekced, context, marker)
               } else {
                   setCustomMarkerIcon(R.drawable.poi_branch, context, marker)
               }
            }
            super.onClusterItemRendered(clusterItem, marker)
        }

        /**
         * Sets the unscaled branch icon before the marker exists; onClusterItemRendered then
         * replaces it with the scaled bitmap.
         */
        override fun onBeforeClusterItemRendered(item: BranchLocation, markerOptions: MarkerOptions) {
            if (item != null && markerOptions != null) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_branch))
            }
            super.onBeforeClusterItemRendered(item, markerOptions)
        }
    }

    companion object {
        /**
         * The resource must be a BitmapDrawable or the cast throws. The image is scaled to 40 by
         * 50 pixels without filtering, and a null marker leaves nothing changed.
         */
        fun setCustomMarkerIcon(drawable: Int, context: Context, marker: Marker?) {
            val bitmapDrawable = ContextCompat.getDrawable(context, drawable) as BitmapDrawable
            val bitmap = bitmapDrawable.bitmap
            val resized = Bitmap.createScaledBitmap(bitmap, 40, 50, false)
            marker?.setIcon(BitmapDescriptorFactory.fromBitmap(resized))
        }
    }
}
