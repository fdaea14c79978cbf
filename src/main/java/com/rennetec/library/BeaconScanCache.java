package com.rennetec.library;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Beacon sightings inside each geofence (an area scan), kept until the tracking runnable sends
 * them; at most MAX_BEACON_AREA_SCAN_COUNT per fence.
 */
class BeaconScanCache {
	private static BeaconScanCache instance;
	private final HashMap<String, JSONArray> scans = new HashMap<String, JSONArray>();

	static synchronized BeaconScanCache getInstance() {
		if (instance == null) {
			instance = new BeaconScanCache();
		}
		return instance;
	}

	/**
	 * This replaces the shared cache; later getInstance calls return the given one.
	 */
	static synchronized void setInstance(BeaconScanCache cache) {
		instance = cache;
	}

	synchronized void add(String fenceId, Beacon beacon) {
		JSONArray fenceScans = scans.get(fenceId);
		if (fenceScans == null) {
			fenceScans = new JSONArray();
			scans.put(fenceId, fenceScans);
		}
		// The cap is per fence. Once it is full, new sightings are dropped, not rotated, until
		// drain empties it.
		if (fenceScans.length() >= ProximityManager.getInstance().getMaxBeaconAreaScanCount()) {
			return;
		}
		try {
			fenceScans.put(new JSONObject().put("uuid", beacon.getUuid()).put("major", beacon.getMajor())
					.put("minor", beacon.getMinor()).put("rssi", beacon.getRssi()).put("time", beacon.getStateTime()));
		} catch (JSONException e) {
			// nothing non-finite is put
		}
	}

	/**
	 * @return the sightings per fence id, emptying the cache.
	 */
	synchronized JSONObject drain() {
		// Built before clear(): the result keeps the arrays, and the cache starts empty.
		JSONObject drained = new JSONObject(scans);
		scans.clear();
		return drained;
	}
}
