package com.rennetec.library;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of the device's location, wifi, network, Bluetooth and NFC providers, sent with every
 * tracking event. Updating it tracks the app start.
 */
class ProviderStatusUpdater {
	/**
	 * This class only ever replaces the object, never changes it in place.
	 */
	private static JSONObject statuses = new JSONObject();
	private final Context context;

	ProviderStatusUpdater(Context context) {
		this.context = context;
	}

	static synchronized JSONObject getStatuses() {
		return statuses;
	}

	/**
	 * The stored copy of the beacon, which scan threads keep current, or the beacon itself.
	 */
	Beacon refreshBeacon(Beacon beacon) {
		// Looked up by uuid, major and minor.
		Beacon stored = BeaconStore.getInstance(context).findBeacon(beacon.getUuid(), beacon.getMajor(), beacon.getMinor());
		return stored != null ? stored : beacon;
	}

	void updateStatuses(LocationManager locationManager, WifiManager wifiManager, ConnectivityManager connectivityManager, boolean bluetoothOn, boolean nfcOn) {
		try {
			NetworkInfo network = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
			// Filled completely before it is published, so getStatuses never returns a half-built
			// object.
			JSONObject updated = new JSONObject()
					.put("gps", locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					.put("network_location", locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					.put("wifi", wifiManager != null && wifiManager.isWifiEnabled())
					.put("connection", network != null && network.isConnected() ? network.getTypeName() : "none")
					.put("bluetooth", bluetoothOn)
					.put("nfc", nfcOn);
			// The class lock is the one static synchronized getStatuses uses.
			synchronized (ProviderStatusUpdater.class) {
				statuses = updated;
			}
		} catch (JSONException e) {
			// booleans and strings only
		}
		// Tracked even when building the statuses failed; skipped while no service or tracker
		// exists.
		ProximityService service = ProximityService.getInstance();
		if (service != null && service.mTrackingRunnable != null) {
			service.mTrackingRunnable.track(context, service.getLocation(), null, TrackingEvent.swAppStart);
		}
	}
}
