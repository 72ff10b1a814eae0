/*
 * Shows one fixed marker at a job location on a map that does not respond to gestures. The map
 * arrives asynchronously through getMapAsync, and setJobLocation may be called before or after
 * that. Both paths call addLocationMarkerToMap, which draws only once the map and the location are
 * both set.
 */
package com.velvotia.kellynow.provider.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvotia.kellynow.R;

public class ProviderJobDetailsMapFragment extends SupportMapFragment implements OnMapReadyCallback {
    private GoogleMap googleMap;
    private LatLng jobLocation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Turning off gestures and the map toolbar keeps the view static.
        this.googleMap.getUiSettings().setAllGesturesEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        addLocationMarkerToMap();
    }

    public void setJobLocation(LatLng jobLocation) {
        this.jobLocation = jobLocation;
        addLocationMarkerToMap();
    }

    private void addLocationMarkerToMap() {
        if (googleMap != null && jobLocation != null) {
            // Clearing first means repeated calls leave a single marker. The camera then centres
            // on it at zoom 15.
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions()
                    .position(jobLocation)
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.poi)));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(jobLocation, 15));
        }
    }
}
