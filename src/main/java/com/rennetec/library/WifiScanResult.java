package com.rennetec.library;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One access point seen by a wifi scan, with the location it was seen at, for the area scans.
 */
class WifiScanResult {
	/**
	 * Setters write straight into this object; a key set twice keeps the last value.
	 */
	private final JSONObject json = new JSONObject();

	WifiScanResult(String ssid, String bssid, String capabilities) {
		// org.json removes a key put with a null value, so a null ssid, bssid or capabilities is
		// left out.
		put("ssid", ssid);
		put("bssid", bssid);
		put("capabilities", capabilities);
	}

	void setRssi(int rssi) { put("rssi", rssi); }
	void setFrequency(int frequency) { put("frequency", frequency); }
	void setRawData(String rawData) { put("raw", rawData); }
	void setLatitude(double latitude) { put("latitude", latitude); }
	void setLongitude(double longitude) { put("longitude", longitude); }
	void setTimestamp(long timestamp) { put("timestamp", timestamp); }
	void setAccuracy(float accuracy) { put("accuracy", accuracy); }
	void setAltitude(double altitude) { put("altitude", altitude); }
	void setSpeed(float speed) { put("speed", speed); }
	void setBearing(float bearing) { put("bearing", bearing); }
	void setLastSeen(long lastSeen) { put("last_seen", lastSeen); }
	void setSignalLevel(int signalLevel) { put("signal_level", signalLevel); }

	JSONObject toJson() {
		// The live object, not a copy: a setter called after add changes what the cache holds.
		return json;
	}

	private void put(String name, Object value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {
			// only non-finite numbers are refused; such a reading is left out
		}
	}
}
