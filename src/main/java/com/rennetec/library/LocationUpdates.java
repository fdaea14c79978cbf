package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Registers the location listener with the fused location provider of the connected client.
 * Without a connected client nothing is registered.
 */
class LocationUpdates {
	/**
	 * One client for the whole process; setClient replaces it.
	 */
	private static GoogleApiClient client;

	static void setClient(GoogleApiClient googleApiClient) {
		client = googleApiClient;
	}

	static void startUpdates(Context context, LocationRequest request, LocationListener listener) {
		// Does nothing until a connected client is set, so callers must ask again after the client
		// connects.
		if (client == null || !client.isConnected() || request == null || listener == null) {
			return;
		}
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(client, request, listener);
		} catch (SecurityException e) {
			Log.i("ProximitySDK", "Location updates need the location permission.");
		}
	}

	static void stopUpdates(Context context, LocationListener listener) {
		// With no connected client there is nothing registered to remove.
		if (client != null && client.isConnected() && listener != null) {
			LocationServices.FusedLocationApi.removeLocationUpdates(client, listener);
		}
	}
}
