/*
 * Stateless helpers for location tracking. They test whether a fix lies inside map bounds and
 * whether a network connection and GPS are available, and they build a LocationRequest from the
 * two interval constants.
 */
package com.zalralor.devpackage.interactivemap.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zalralor.helpers.App;

public class LocationTrackingHelper {

    public static final int LOCATION_INTERVAL = 1000; // (1 second) requested interval between location updates
    public static final int FASTEST_INTERVAL = 500;   // (0.5 seconds) fastest rate at which location updates are accepted

    /**
     * Converts the platform Location to a LatLng so that the bounds' contains check can be
     * applied. Both arguments must be non-null.
     */
    public static boolean insideBoundaries(Location userLocation, LatLngBounds boundaries) {

        LatLng loc = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        return boundaries.contains(loc);
    }

    public static boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Having no active network counts as unavailable rather than as an error.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns true only when the GPS provider is enabled and the allowed-providers setting is
     * non-null and non-empty. A device with GPS off returns false even if other providers are on.
     */
    public static boolean isLocationServicesEnable() {

        LocationManager locationManager = (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);
        String locationProviders = Settings.Secure.getString(App.get().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && locationProviders != null && !locationProviders.equals("");

    }


    /**
     * Each call builds a new high-accuracy request that asks for updates every 1000 ms and accepts
     * them as often as every 500 ms.
     */
    public static LocationRequest createLocationRequest() {

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(LOCATION_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        return mLocationRequest;
    }

}
