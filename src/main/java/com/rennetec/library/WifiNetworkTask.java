package com.rennetec.library;

import android.net.wifi.WifiConfiguration;
import android.util.Log;

import java.util.List;

/**
 * Configures a network with a password on the device and joins it; the network then keeps the
 * device's network id (status 1), or is retried on a later scan (status -1).
 */
class WifiNetworkTask implements Runnable {
	private final ProximityService service;
	private final WifiNetwork network;

	WifiNetworkTask(ProximityService service, WifiNetwork network) {
		this.service = service;
		this.network = network;
	}

	@Override
	public void run() {
		// Stays -1 if the calls throw or no configured entry matches, which gives status -1.
		int networkId = -1;
		try {
			service.connectToNetwork(network);
			List<WifiConfiguration> configured = service.mWifiManager.getConfiguredNetworks();
			for (int i = 0; configured != null && i < configured.size(); i++) {
				// WifiConfiguration.SSID holds a plain SSID in double quotes, e.g. "Cafe" for
				// Cafe; the last match wins.
				if (("\"" + network.getSsid() + "\"").equals(configured.get(i).SSID)) {
					networkId = configured.get(i).networkId;
				}
			}
		} catch (RuntimeException e) {
			Log.i("ProximitySDK", "Configuring wifi network " + network.getSsid() + " failed: " + e.getMessage());
		}
		network.setNetworkId(networkId);
		network.setConfigurationStatus(networkId >= 0 ? 1 : -1);
		network.setConfigurationPending(false);
		// Saved back on failure too, so the store holds the outcome with the pending flag cleared.
		WifiNetworkStore.getInstance(service.mContext).saveNetwork(network);
	}
}
