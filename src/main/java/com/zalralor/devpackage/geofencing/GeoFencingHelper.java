package com.zalralor.devpackage.geofencing;

import android.app.Activity;
import android.location.Location;

import com.zalralor.events.LocationAdapter;
import com.zalralor.helpers.LocationHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches the user's location through {@link LocationHelper} and tells the listener, on the UI
 * thread, each time a fence is entered (enterFence, then showDialog) or left (exitFence).
 */
public class GeoFencingHelper {

	public static final String TAG = GeoFencingHelper.class.getName();

	private Activity activity;
	private GeoFenceListener listener;
	/**
	 * This list is replaced, never changed in place, and it is read under the same lock.
	 */
	private List<GeoFence> geoFences = new ArrayList<>();
	/** Ids of the fences the last location was inside. */
	private Set<String> inside = new HashSet<>();
	private boolean listening;

	private LocationAdapter locationListener = new LocationAdapter(TAG) {
		@Override
		public void onLocationChanged(Location location) {
			super.onLocationChanged(location);
			if (location != null)
				checkFences(location.getLatitude(), location.getLongitude());
		}
	};

	public GeoFencingHelper(Activity activity, GeoFenceListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Replaces the watched fences. A fence kept under the same id keeps its inside state, so it
	 * does not fire again.
	 */
	public synchronized void setGeoFences(ArrayList<GeoFence> fences) {
		// The list is copied, so later changes to the caller's list do not reach checkFences.
		geoFences = new ArrayList<>(fences);
		Set<String> ids = new HashSet<>();
		for (GeoFence fence : geoFences)
			ids.add(fence.getId());
		// Ids of removed fences are forgotten, so a fence that comes back fires enter again.
		inside.retainAll(ids);
	}

	/**
	 * Starts listening once; the most recent location, if any, is checked at once.
	 */
	public void startLocationUpdates() {
		// Later calls do nothing until destroy.
		if (listening)
			return;
		listening = true;
		LocationHelper.addListener(locationListener);
	}

	public void destroy() {
		listening = false;
		LocationHelper.removeListener(locationListener);
	}

	/**
	 * Only a change of state notifies; staying inside or outside a fence is silent. The state is
	 * updated here at once, while the listener runs later on the UI thread, in the same order.
	 */
	synchronized void checkFences(double lat, double lon) {
		for (final GeoFence fence : geoFences) {
			boolean now = fence.contains(lat, lon);
			if (now == inside.contains(fence.getId()))
				continue;
			if (now) {
				inside.add(fence.getId());
				// fence is final so the posted runnable can read it.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listener.enterFence(fence);
						listener.showDialog(fence);
					}
				});
			} else {
				inside.remove(fence.getId());
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listener.exitFence(fence);
					}
				});
			}
		}
	}
}
