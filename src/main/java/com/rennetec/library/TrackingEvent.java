package com.rennetec.library;

/**
 * Event names sent to the tracking server, one per reported transition.
 */
public enum TrackingEvent {
	/**
	 * name() is sent as the event value, so renaming a constant changes what the server receives.
	 */
	swBleEnter,
	swBleDwell,
	swBleHover,
	swBleExit,
	swWifiEnter,
	swWifiDwell,
	swWifiExit,
	swWifiConnect,
	swWifiDisconnect,
	swNfcTap,
	swAppStart,
	swInstall
}
