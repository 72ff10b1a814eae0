/*
 * Draws a request's pin and its workers' pins on a Google map and moves the camera to show them.
 * The map arrives asynchronously after onCreate, so setters called before onMapReady only store
 * state, and onMapReady draws it. After that, setRequestLocation and
 * showRequestLocationAndInterpreter redraw at once. The camera centres on the request unless
 * tracking is on and a worker location is known; in that case showRequestLocationAndInterpreter
 * fits all the pins in view.
 */
package com.velvotia.serveturelibrary.requester.fragment;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvotia.serveturelibrary.model.Interpreter;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of a request: its location and the workers who may take it or are on their way. While the
 * hired worker is tracked, the camera keeps the request and the workers in view and the listener
 * hears whether any worker location is known.
 */
public class RequestMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    public interface LiveTrackWorkerAvailabilityChangeListener {
        void workerLocationAvailabilityChanged(boolean hasLocations);
    }

    /**
     * Zoom used whenever the camera centres on the request alone.
     */
    private static final float ZOOM = 14f;

    private GoogleMap map;
    private LatLng requestLocation;
    private final List<Interpreter> interpreters = new ArrayList<>();
    private boolean trackInterpreter;
    private LiveTrackWorkerAvailabilityChangeListener listener;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Until the map arrives, map stays null and the drawing methods return early.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        showRequestLocationAndInterpreter();
        // When tracking with known workers, the bounds animation in
        // showRequestLocationAndInterpreter places the camera instead.
        if (requestLocation != null && (!trackInterpreter || getWorkerLocations().isEmpty())) map.moveCamera(CameraUpdateFactory.newLatLngZoom(requestLocation, ZOOM));
    }

    public void setWorkerTrackAvailabilityChangeListener(LiveTrackWorkerAvailabilityChangeListener listener) {
        this.listener = listener;
    }

    public void setRequestLocation(LatLng latLng) {
        requestLocation = latLng;
        showRequestLocationAndInterpreter();
        if (map != null && latLng != null && (!trackInterpreter || getWorkerLocations().isEmpty())) map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
    }

    public void setRequestLocationWithoutMovingMap(LatLng latLng) {
        // Stores the location without drawing it; it appears on the next redraw.
        requestLocation = latLng;
    }

    public void addPossibleInterpreters(List<Interpreter> interpreters) {
        // Replaces the list without redrawing; showRequestLocationAndInterpreter must run for the
        // new pins to appear.
        this.interpreters.clear();
        if (interpreters != null) this.interpreters.addAll(interpreters);
    }

    public void setTrackInterpreter(boolean trackInterpreter) {
        this.trackInterpreter = trackInterpreter;
        // Availability is only reported when tracking turns on; turning it off tells the listener
        // nothing.
        if (trackInterpreter && listener != null) listener.workerLocationAvailabilityChanged(!getWorkerLocations().isEmpty());
    }

    /**
     * Redraws the request pin and a pin per located worker; while tracking, fits them all in view.
     */
    public void showRequestLocationAndInterpreter() {
        if (map == null) return;
        // Clears every marker first, so pins from earlier calls are not left behind.
        map.clear();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        if (requestLocation != null) {
            map.addMarker(new MarkerOptions().position(requestLocation));
            bounds.include(requestLocation);
        }
        List<LatLng> workers = getWorkerLocations();
        for (LatLng worker : workers) {
            map.addMarker(new MarkerOptions().position(worker)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            bounds.include(worker);
        }
        // bounds.build throws when no point was included; requiring both the request and a worker
        // guarantees at least two points. 100 is the padding in pixels around the fitted area.
        if (trackInterpreter && !workers.isEmpty() && requestLocation != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
    }

    private List<LatLng> getWorkerLocations() {
        List<LatLng> locations = new ArrayList<>();
        for (Interpreter interpreter : interpreters) {
            LatLng latLng = interpreter.getLatLng();
            // A latitude or longitude of exactly 0 counts as unknown, so such workers get no pin
            // and do not count as available.
            if (latLng != null && latLng.latitude != 0d && latLng.longitude != 0d) locations.add(latLng);
        }
        return locations;
    }
}
