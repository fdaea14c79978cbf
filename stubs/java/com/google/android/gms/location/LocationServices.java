// Stand-in for Play services' LocationServices: the location API and its fused provider.
package com.google.android.gms.location;

public final class LocationServices {
	/**
	 * A plain Object in this stub; in Play services it is an Api.
	 */
	public static final Object API = new Object();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}
}
