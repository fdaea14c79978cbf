package com.rennetec.library;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The configured wifi networks and the network the device is connected to.
 */
class WifiNetworkStore {
	/**
	 * One store per process; getInstance does not use its context.
	 */
	private static WifiNetworkStore instance;
	private final ArrayList<WifiNetwork> networks = new ArrayList<WifiNetwork>();
	private String connectedSsid;
	private String connectedBssid;

	static synchronized WifiNetworkStore getInstance(Context context) {
		if (instance == null) {
			instance = new WifiNetworkStore();
		}
		return instance;
	}

	/**
	 * 0 without configured networks, 2 while connected to one or inside one, 1 otherwise. Status 2
	 * permits beacon scanning.
	 */
	synchronized int getConnectionStatus() {
		if (networks.isEmpty()) {
			return 0;
		}
		for (WifiNetwork network : networks) {
			// A network counts when its SSID equals the connected one exactly, or its state is 1
			// or 2; a null connectedSsid matches nothing.
			if (network.getSsid().equals(connectedSsid) || network.getState() == 1 || network.getState() == 2) {
				return 2;
			}
		}
		return 1;
	}

	/**
	 * Ids of networks in state 1 or 2, in store order.
	 */
	synchronized JSONArray getActiveNetworkIds() {
		JSONArray ids = new JSONArray();
		for (WifiNetwork network : networks) {
			if (network.getState() == 1 || network.getState() == 2) {
				ids.put(network.getId());
			}
		}
		return ids;
	}

	synchronized WifiNetwork findNetworkById(int id) {
		for (WifiNetwork network : networks) {
			if (network.getId() == id) {
				return network;
			}
		}
		return null;
	}

	synchronized WifiNetwork getNetwork(String ssid) {
		for (WifiNetwork network : networks) {
			if (network.getSsid().equals(ssid)) {
				return network;
			}
		}
		return null;
	}

	synchronized ArrayList getNetworks() {
		// A copy of the list, so callers may iterate while the store changes; the networks in it
		// are the stored ones.
		return new ArrayList<WifiNetwork>(networks);
	}

	/**
	 * Stores the network in place of the one with its id, or adds it.
	 */
	synchronized void saveNetwork(WifiNetwork network) {
		// Ids stay unique in the store: saving replaces by id and keeps the position.
		for (int i = 0; i < networks.size(); i++) {
			if (networks.get(i).getId() == network.getId()) {
				networks.set(i, network);
				return;
			}
		}
		networks.add(network);
	}

	synchronized String getConnectedSsid() {
		return connectedSsid;
	}

	synchronized void setConnectedSsid(String ssid) {
		connectedSsid = ssid;
	}

	synchronized void setConnectedBssid(String bssid) {
		connectedBssid = bssid;
	}

	synchronized void clear() {
		// Only the networks are cleared; the connected SSID and BSSID stay.
		networks.clear();
	}
}
