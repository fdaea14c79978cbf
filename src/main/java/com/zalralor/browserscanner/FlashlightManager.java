package com.zalralor.browserscanner;

/**
 * The torch stays as the camera sets it: photocards use no flashlight, so these do nothing.
 */
final class FlashlightManager {

	/**
	 * Static methods only, so there are no instances.
	 */
	private FlashlightManager() {
	}

	static void enableFlashlight() {
	}

	static void disableFlashlight() {
	}
}
