/*
 * Answers the app's location questions: whether positioning is on and permitted, how far apart two
 * points are, and where the device last was. getUserLocation depends on the application context
 * stored by DataManager.Initialize and on checkLocationPermission. Without permission it returns
 * null instead of asking for it. showLocationServicesNotEnabledDialog sends the user to the system
 * location settings.
 */
package com.velvotia.serveturelibrary.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class LocationUtil {

    /**
     * True when GPS or network positioning is switched on.
     */
    public static boolean checkLocationServices(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean checkLocationPermission(Context context) {
        // Either permission is enough, so a grant of coarse location alone still counts as
        // permitted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showLocationServicesNotEnabledDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage("Location services are turned off. Turn them on to find work near you.")
                .setPositiveButton("Settings", (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Location.distanceBetween writes the distance in metres into results[0]. Math.round then
     * rounds half up, so 1234.5 becomes 1235.
     */
    public static int distanceBetweenLocationsInMeters(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return Math.round(results[0]);
    }

    /**
     * The newest fix the device has, or null without permission or any fix.
     */
    public static Location getUserLocation() {
        Context context = DataManager.getContext();
        if (context == null || !checkLocationPermission(context)) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only providers that are enabled are asked, and any of them may have no cached fix and
        // return null.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the newest timestamp, not the most accurate one. A network fix
            // from 10 s ago beats a GPS fix from 5 min ago.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
