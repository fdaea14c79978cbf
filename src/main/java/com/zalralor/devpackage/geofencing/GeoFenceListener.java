package com.zalralor.devpackage.geofencing;

/**
 * Told by {@link GeoFencingHelper} when the user crosses a fence. Called on the UI thread.
 */
public interface GeoFenceListener {

	/** The user entered the fence: show its message. */
	void showDialog(GeoFence geoFence);

	/**
	 * Called before showDialog for the same fence.
	 */
	void enterFence(GeoFence geoFence);

	/**
	 * Called only for a fence the last location was inside.
	 */
	void exitFence(GeoFence geoFence);
}
