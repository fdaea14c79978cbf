package com.rennetec.library;

import android.os.Build;

/**
 * Per-run setup of the service.
 */
class SdkBootstrap {

	/**
	 * Device attributes that event conditions can test besides the user's own.
	 */
	static void registerDefaults() {
		Attribute attributes = Attribute.getInstance(null);
		attributes.setAttributeValue("platform", "android");
		// Build.VERSION.RELEASE is the user-visible version string, not the API level.
		attributes.setAttributeValue("os_version", Build.VERSION.RELEASE);
		attributes.setAttributeValue("sdk_version", ProximityManager.getInstance().getVersion());
	}

	/**
	 * Each run starts with empty area scan caches.
	 */
	static void prepare() {
		// Replacing the instances drops whatever an earlier run cached and did not send.
		BeaconScanCache.setInstance(new BeaconScanCache());
		WifiScanCache.setInstance(new WifiScanCache());
	}
}
