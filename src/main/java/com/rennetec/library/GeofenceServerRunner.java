package com.rennetec.library;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Loads the geofences near the device from the server, on the geofence handler: after the given
 * delay, then every GEOFENCE_UPDATE_TIME (GEOFENCE_RETRY_TIME after a failure). The fences are
 * monitored by the service from its location updates. The runnable is shared, so any instance
 * removes the pending load.
 */
class GeofenceServerRunner {
	/**
	 * Static, so load uses the application context of the most recently constructed instance.
	 */
	private static Context context;

	static final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Only the start happens on the handler's thread; the network call runs on its own
			// thread so the handler is not held up.
			new Thread(new Runnable() {
				@Override
				public void run() {
					load();
				}
			}).start();
		}
	};

	GeofenceServerRunner(Context context) {
		GeofenceServerRunner.context = context.getApplicationContext();
	}

	void startDelayed(long delay) {
		// Removing first keeps at most one pending load of this shared runnable.
		ProximityService.mGeoFenceUpdateHandler.removeCallbacks(runnable);
		ProximityService.mGeoFenceUpdateHandler.postDelayed(runnable, delay);
	}

	/**
	 * Drops the fences registered so far; the next load registers the current ones.
	 */
	void removeAllFencesFromGooglePlay() {
		FenceStore.getInstance(context).clear();
	}

	private static void load() {
		ProximityManager manager = ProximityManager.getInstance();
		long next = manager.getGeoFenceUpdateRate();
		try {
			final Location location = new LocationProvider(context).getLocation();
			// Without a location the query is empty and the server is sent no position.
			String query = location == null ? "" : "?latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
			JSONArray loaded = ApiClient.get("/geofences.json" + query).getJSONArray("geofences");
			ArrayList<FenceStore.Fence> fences = new ArrayList<FenceStore.Fence>();
			for (int i = 0; i < loaded.length(); i++) {
				JSONObject fence = loaded.getJSONObject(i);
				fences.add(new FenceStore.Fence(fence.getString("id"), fence.getDouble("latitude"), fence.getDouble("longitude"), fence.getDouble("radius")));
			}
			// only the nearest fences up to MAX_GEOFENCE_COUNT are monitored
			if (location != null) {
				// Nearest first, by meters from the device; without a location the server's order
				// decides which fences survive the trim below.
				Collections.sort(fences, new Comparator<FenceStore.Fence>() {
					@Override
					public int compare(FenceStore.Fence a, FenceStore.Fence b) {
						return Float.compare(distance(a, location), distance(b, location));
					}
				});
			}
			// Drops from the end, the farthest after sorting, until at most getMaxGeofenceCount
			// remain.
			while (fences.size() > manager.getMaxGeofenceCount()) {
				fences.remove(fences.size() - 1);
			}
			FenceStore.getInstance(context).setFences(fences);
			ProximityService service = ProximityService.getInstance();
			// Only a running service is asked to react to the new fences.
			if (service != null) {
				ProximityService.mGeoFenceUpdateHandler.post(new LocationUpdateTrigger(service));
			}
		} catch (Exception e) {
			Log.i("ProximitySDK", "Geofence load failed: " + e.getMessage());
			// Any failure, including a missing JSON field, keeps the previous fences and waits
			// GEOFENCE_RETRY_TIME instead.
			next = manager.getGeofenceRetryTime();
		}
		// Reached after success and failure alike, so loads repeat until the handler's callbacks
		// are removed.
		ProximityService.mGeoFenceUpdateHandler.postDelayed(runnable, next);
	}

	private static float distance(FenceStore.Fence fence, Location location) {
		float[] result = new float[1];
		Location.distanceBetween(fence.latitude, fence.longitude, location.getLatitude(), location.getLongitude(), result);
		return result[0];
	}
}
