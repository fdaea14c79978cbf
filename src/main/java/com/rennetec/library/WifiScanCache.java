package com.rennetec.library;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Access points seen inside each geofence (an area scan), kept until the tracking runnable sends
 * them; at most MAX_WIFI_AREA_SCAN_COUNT per fence.
 */
class WifiScanCache {
	private static WifiScanCache instance;
	private final HashMap<String, JSONArray> scans = new HashMap<String, JSONArray>();

	static synchronized WifiScanCache getInstance() {
		if (instance == null) {
			instance = new WifiScanCache();
		}
		return instance;
	}

	/**
	 * Replacing drops anything the old cache had not sent.
	 */
	static synchronized void setInstance(WifiScanCache cache) {
		instance = cache;
	}

	synchronized void add(String fenceId, WifiScanResult result) {
		JSONArray fenceScans = scans.get(fenceId);
		if (fenceScans == null) {
			fenceScans = new JSONArray();
			scans.put(fenceId, fenceScans);
		}
		// Scans past the limit are dropped, so a fence keeps its first ones until drain.
		if (fenceScans.length() < ProximityManager.getInstance().getMaxWifiAreaScanCount()) {
			fenceScans.put(result.toJson());
		}
	}

	synchronized JSONObject drain() {
		// JSONObject(Map) copies the entries, so clearing the map leaves the returned object
		// intact; an empty cache gives an empty object.
		JSONObject drained = new JSONObject(scans);
		scans.clear();
		return drained;
	}
}
