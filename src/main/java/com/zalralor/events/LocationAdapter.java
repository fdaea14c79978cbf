/*
 * LocationListener that only logs. Each callback writes a debug line tagged with the class name
 * and the log token given at construction, so several listeners can be told apart in the log.
 */
package com.zalralor.events;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.Strings;

public class LocationAdapter implements LocationListener{

	public static final String TAG = LocationAdapter.class.getName();

	private String logToken;

	public LocationAdapter(String logToken) {
		super();
		this.logToken = logToken;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only a non-null location is formatted with latLonString; a null one takes the warning
		// branch instead.
		if (location != null) {
			L.d(TAG, Strings.build(new String[]{"onLocationChanged() callback [", logToken, "] location: ",
					LocationHelper.latLonString(location)}));
		} else {
			L.w(TAG, "Location could not be retrieved: null");
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		L.d(TAG, Strings.build(new String[]{"onProviderDisabled() callback [", logToken, "] provider: ", provider}));
	}

	@Override
	public void onProviderEnabled(String provider) {
		L.d(TAG, Strings.build(new String[]{"onProviderEnabled() callback [", logToken, "] provider: ", provider}));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// The int status is turned into text with String.valueOf because Strings.build takes a
		// String array.
		L.d(TAG, Strings.build(new String[]{"onStatusChanged() callback [", logToken, "] provider: ",
				provider, ", status: ", String.valueOf(status)}));
	}
}
