// Stand-in for Play services' FusedLocationProviderApi: hands requests to the client, which uses the framework LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
	FusedLocationProviderApi() {
	}

	/**
	 * Returns nothing here, unlike Play services, which returns a PendingResult.
	 */
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		client.requestLocationUpdates(request, listener);
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		client.removeLocationUpdates(listener);
	}
}
