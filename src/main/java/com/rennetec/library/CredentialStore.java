package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Credentials and server settings stored with the service options. A String is null and a Long
 * is -1 when nothing is stored.
 */
class CredentialStore {
	private final SharedPreferences prefs;

	private CredentialStore(Context context) {
		prefs = context.getSharedPreferences(ProximityControl.CONFIG_PREFS, Context.MODE_PRIVATE);
	}

	static CredentialStore getInstance(Context context) {
		// Each call returns a new instance over the same preferences, so every getter reads the
		// current stored value.
		return new CredentialStore(context);
	}

	String getApiKey() {
		return prefs.getString("API_KEY", null);
	}

	String getApiSecret() {
		return prefs.getString("API_SECRET", null);
	}

	String getApplicationId() {
		return prefs.getString("APPLICATION_ID", null);
	}

	String getHttpsServer() {
		return prefs.getString("HTTPS_SERVER", null);
	}

	String getApiServer() {
		return prefs.getString("API_SERVER", null);
	}

	String getAuthScope() {
		return prefs.getString("AUTH_SCOPE", null);
	}

	String getNfcDomain() {
		return prefs.getString("NFC_DOMAIN", null);
	}

	String getWebactionBaseUrl() {
		return prefs.getString("WEBACTION_BASE_URL", null);
	}

	String getProximityUri() {
		return prefs.getString("PROXIMITY_URI", null);
	}

	Long getWifiUpdateTime() {
		return getLong("WIFI_UPDATE_TIME");
	}

	Long getWifiTtl() {
		return getLong("WIFI_TTL");
	}

	Long getGeofenceUpdateTime() {
		return getLong("GEOFENCE_UPDATE_TIME");
	}

	Long getBeaconTtl() {
		return getLong("BEACON_TTL");
	}

	Long getFenceTtl() {
		return getLong("FENCE_TTL");
	}

	Long getTagTtl() {
		return getLong("TAG_TTL");
	}

	private Long getLong(String key) {
		try {
			// Values are stored as strings, and a missing key reads as "-1". A non-integer such as
			// "5.5" also gives -1, the same as a stored -1.
			return Long.parseLong(prefs.getString(key, "-1"));
		} catch (NumberFormatException e) {
			return -1L;
		}
	}
}
