/*
 * Shows a map where each tap replaces the single marker and stores its position in picked. The
 * button does nothing until a tap has happened. finishWithAddress turns the point into an Address
 * that always carries the exact tapped coordinates, then ends the screen with it.
 */
package com.velvotia.serveturelibrary.requester.activity

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.velvotia.serveturelibrary.R
import java.util.Locale

/**
 * Picks a custom location on the map: a tap places the pin, the button returns its address as
 * "address" (the nearest street address when the geocoder knows one).
 */
class MapActivity : AppCompatActivity() {

    /**
     * Null until the first map tap. It is the only state the button reads.
     */
    private var picked: LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        (supportFragmentManager.findFragmentById(R.id.map_activity_map) as? SupportMapFragment)?.getMapAsync { map: GoogleMap ->
            map.setOnMapClickListener { latLng ->
                picked = latLng
                // The map is cleared before the new marker is added, so at most one marker is on
                // it.
                map.clear()
                map.addMarker(MarkerOptions().position(latLng))
            }
        }
        findViewById<Button>(R.id.map_activity_use_location).setOnClickListener { picked?.let { finishWithAddress(it) } }
    }

    fun finishWithAddress(latLng: LatLng) {
        val address = try {
            // Asks for at most one result. A null result, an empty list or a thrown exception
            // (such as an IOException when the geocoder service cannot be reached) all fall back
            // to a blank Address in the default locale.
            Geocoder(this, Locale.getDefault()).getFromLocation(latLng.latitude, latLng.longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        } ?: Address(Locale.getDefault())
        // Set after the lookup, so the result holds the tapped point rather than the geocoder's
        // position for the street address.
        address.latitude = latLng.latitude
        address.longitude = latLng.longitude
        setResult(Activity.RESULT_OK, Intent().putExtra("address", address))
        finish()
    }
}
