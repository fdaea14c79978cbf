package com.rennetec.library;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The geofences loaded from the server and the device's last location, which together decide
 * whether beacon and wifi area scanning runs.
 */
class FenceStore {
	/**
	 * Created lazily by getInstance under the class lock; the context argument there is never
	 * kept.
	 */
	private static FenceStore instance;
	private final ArrayList<Fence> fences = new ArrayList<Fence>();
	private Location location;

	static class Fence {
		final String id;
		final double latitude;
		final double longitude;
		final double radius;

		Fence(String id, double latitude, double longitude, double radius) {
			this.id = id;
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
		}

		boolean contains(Location location) {
			float[] distance = new float[1];
			// distanceBetween writes meters into distance[0]; a point exactly on the radius counts
			// as inside.
			Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
			return distance[0] <= radius;
		}
	}

	static synchronized FenceStore getInstance(Context context) {
		if (instance == null) {
			instance = new FenceStore();
		}
		return instance;
	}

	/**
	 * Replaces the whole list, so a load that returns no fences turns getFenceStatus to 0.
	 */
	synchronized void setFences(List<Fence> loaded) {
		fences.clear();
		fences.addAll(loaded);
	}

	synchronized void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * 0 without fences, 2 inside one (scanning permitted), 1 outside all of them.
	 */
	synchronized int getFenceStatus() {
		if (fences.isEmpty()) {
			return 0;
		}
		// With no location yet, no fence contains it, so the status stays 1 until the first fix
		// arrives.
		return getFenceIds().isEmpty() ? 1 : 2;
	}

	/**
	 * Ids of the fences the last location is inside.
	 */
	synchronized ArrayList<String> getFenceIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (Fence fence : fences) {
			if (location != null && fence.contains(location)) {
				ids.add(fence.id);
			}
		}
		return ids;
	}

	synchronized int getFenceCount() {
		return fences.size();
	}

	/**
	 * True when a fence is small enough to need the precise location request.
	 */
	synchronized boolean hasFenceBelowRadiusLimit() {
		// With ranging off the limit is 0, so only a fence with radius 0 or less matches.
		double limit = ProximityManager.getInstance().getRangingRadiusLimit();
		for (Fence fence : fences) {
			if (fence.radius <= limit) {
				return true;
			}
		}
		return false;
	}

	synchronized void clear() {
		// Only the fences go; the last location is kept for the next load.
		fences.clear();
	}
}
