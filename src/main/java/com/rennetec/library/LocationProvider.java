package com.rennetec.library;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's current location: the last fused fix, else the last fix a platform provider knows.
 */
class LocationProvider {
	private final Context context;

	LocationProvider(Context context) {
		this.context = context;
	}

	Location getLocation() {
		ProximityService service = ProximityService.getInstance();
		// Prefers the fused fix held by the running service's listener.
		if (service != null && service.mLocationListener != null && service.mLocationListener.getLastKnownLocation() != null) {
			return service.mLocationListener.getLastKnownLocation();
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// GPS first, then the network provider; null when neither has a fix.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}
}
