/*
 * Draws map markers for a list of offers and interests, one per distinct position, each tagged
 * with the items at that position, and fits the camera around all of them. Markers are redrawn
 * when the list is set, when the filter changes and when the map becomes ready. drawMarkers does
 * nothing until onMapReady has stored the map, so data set early is drawn once the map arrives.
 * The skill filter is read from SessionManager at draw time.
 */
package com.velvotia.serveturelibrary.provider.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.util.LocationUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map of the offers and interests shown in the list: one marker per place. Tapping a marker with
 * one item opens it; a marker standing for several items at the same place hands them to the list.
 */
public class AvailableSessionsMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    public interface ClusterClickCallbackInterface {
        void showClusteredRequests(List<AvailableListItem> requests);

        void showRequestDetails(AvailableListItem request);
    }

    private ClusterClickCallbackInterface screen;
    private GoogleMap googleMap;
    /**
     * Starts empty so drawMarkers can run before setRequests. setRequests stores its own copy, so
     * later changes to the caller's list reach the map only through another call.
     */
    private List<AvailableListItem> requests = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map arrives asynchronously through onMapReady, the only place googleMap is set.
        getMapAsync(this);
    }

    public void setScreen(ClusterClickCallbackInterface screen) {
        this.screen = screen;
    }

    public void setRequests(List<AvailableListItem> requests) {
        this.requests = new ArrayList<>(requests);
        drawMarkers();
    }

    /**
     * drawMarkers reads the selected skills itself, so a redraw is all a filter change needs.
     */
    public void updateSortAndFilterOptions() {
        drawMarkers();
    }

    public Location getmCurrentLocation() {
        return LocationUtil.getUserLocation();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMarkerClickListener(this::onMarkerClick);
        drawMarkers();
    }

    private boolean onMarkerClick(Marker marker) {
        @SuppressWarnings("unchecked")
        List<AvailableListItem> items = (List<AvailableListItem>) marker.getTag();
        // Returning false lets the map run its default marker behaviour; returning true marks the
        // click as handled here.
        if (screen == null || items == null) return false;
        if (items.size() == 1) {
            screen.showRequestDetails(items.get(0));
        } else {
            screen.showClusteredRequests(items);
        }
        return true;
    }

    /**
     * Items are grouped by position; the ones the skill filter hides or that have no position are
     * left out.
     */
    static Map<LatLng, List<AvailableListItem>> groupByPlace(List<AvailableListItem> items, List<ListChoice> skills) {
        // LinkedHashMap keeps places in the order their first item appears. LatLng keys group
        // items only when their coordinates are equal.
        Map<LatLng, List<AvailableListItem>> places = new LinkedHashMap<>();
        for (AvailableListItem item : items) {
            if (item.getRequest() == null || item.getRequest().getLatLng() == null) continue;
            // Filtering applies only when some skills are selected. An item without action
            // attributes, or with an empty skill value list, stays in. Otherwise only its first
            // skill value is checked, so with skills [A], an item whose values are [B, A] is
            // dropped.
            if (skills != null && !skills.isEmpty() && item.getRequest().getActionAttributes() != null) {
                List<ListChoice> values = item.getRequest().getActionAttributes().getSkillAttribute().getValueList();
                if (values != null && !values.isEmpty() && !skills.contains(values.get(0))) continue;
            }
            LatLng position = item.getRequest().getLatLng();
            if (!places.containsKey(position)) places.put(position, new ArrayList<>());
            places.get(position).add(item);
        }
        return places;
    }

    private void drawMarkers() {
        if (googleMap == null) return;
        // Clearing first removes the markers of the previous draw. When nothing remains after
        // filtering, the map stays empty and the camera does not move.
        googleMap.clear();
        Map<LatLng, List<AvailableListItem>> places = groupByPlace(requests, SessionManager.getInstance().getSelectedSkills());
        if (places.isEmpty()) return;
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (Map.Entry<LatLng, List<AvailableListItem>> place : places.entrySet()) {
            Marker marker = googleMap.addMarker(new MarkerOptions().position(place.getKey())
                    .title(place.getValue().get(0).getRequest().getJobPosition()));
            if (marker != null) marker.setTag(place.getValue());
            bounds.include(place.getKey());
        }
        LatLngBounds area = bounds.build();
        View view = getView();
        // newLatLngBounds with padding needs the map view to have been laid out, so before that
        // the camera move waits for the map-loaded callback.
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            // 100 is the padding in pixels kept between the markers' bounds and the map's edges.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(area, 100));
        } else {
            googleMap.setOnMapLoadedCallback(() -> googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(area, 100)));
        }
    }
}
