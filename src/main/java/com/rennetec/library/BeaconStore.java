package com.rennetec.library;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The beacons the service knows: configured ones from the application data and any it has seen,
 * keyed by uuid, major and minor.
 */
class BeaconStore {
	private static BeaconStore instance;
	private final ArrayList<Beacon> beacons = new ArrayList<Beacon>();

	/**
	 * The context is not used; there is one store per process.
	 */
	static synchronized BeaconStore getInstance(Context context) {
		if (instance == null) {
			instance = new BeaconStore();
		}
		return instance;
	}

	synchronized Beacon findBeacon(String uuid, int major, int minor) {
		for (Beacon beacon : beacons) {
			// The uuid must be in the stored form: no dashes, lower case.
			if (beacon.getUuid().equals(uuid) && beacon.getMajor() == major && beacon.getMinor() == minor) {
				return beacon;
			}
		}
		return null;
	}

	synchronized Beacon findBeaconById(int id) {
		for (Beacon beacon : beacons) {
			if (beacon.getId() == id) {
				return beacon;
			}
		}
		return null;
	}

	synchronized void addOrUpdateBeacon(Beacon beacon) {
		if (!replace(beacon)) {
			beacons.add(beacon);
		}
	}

	/**
	 * Stores the beacon in place of the one with its uuid, major and minor.
	 */
	synchronized void updateBeacon(Beacon beacon) {
		// Does nothing when no stored beacon has that uuid, major and minor; addOrUpdateBeacon
		// adds in that case.
		replace(beacon);
	}

	/**
	 * The caller must hold the store's lock, as both synchronized callers do.
	 */
	private boolean replace(Beacon beacon) {
		for (int i = 0; i < beacons.size(); i++) {
			Beacon stored = beacons.get(i);
			if (stored.getUuid().equals(beacon.getUuid()) && stored.getMajor() == beacon.getMajor() && stored.getMinor() == beacon.getMinor()) {
				beacons.set(i, beacon);
				return true;
			}
		}
		return false;
	}

	synchronized ArrayList getBeacons() {
		// The list is a copy, so callers can iterate while the store changes. The beacons in it
		// are the stored ones.
		return new ArrayList<Beacon>(beacons);
	}

	/**
	 * Ids of the beacons currently entered or dwelled.
	 */
	synchronized JSONArray getActiveBeaconIds() {
		JSONArray ids = new JSONArray();
		for (Beacon beacon : beacons) {
			if (beacon.getState() == Beacon.ENTERED || beacon.getState() == Beacon.DWELLED) {
				ids.put(beacon.getId());
			}
		}
		return ids;
	}

	synchronized void clear() {
		beacons.clear();
	}
}
