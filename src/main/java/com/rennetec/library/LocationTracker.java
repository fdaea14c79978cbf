package com.rennetec.library;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * Receives the fused location updates: keeps the last fix and its arrival time, and gives it to
 * the fence store.
 */
class LocationTracker implements LocationListener {
	private final Context context;
	private Location lastKnownLocation;
	private long lastLocationUpdateTime;

	LocationTracker(Context context, ProximityManager proximityManager) {
		this.context = context;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The fix and its arrival time are set together under the object lock.
		synchronized (this) {
			lastKnownLocation = location;
			lastLocationUpdateTime = System.currentTimeMillis();
		}
		// Called outside this lock, so the store's lock is never taken while this one is held.
		FenceStore.getInstance(context).setLocation(location);
	}

	synchronized Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	/**
	 * 0 until the first update arrives.
	 */
	synchronized long getLastLocationUpdateTime() {
		return lastLocationUpdateTime;
	}
}
