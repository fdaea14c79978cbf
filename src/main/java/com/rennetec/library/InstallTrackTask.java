package com.rennetec.library;

/**
 * Tracks the install or upgrade of the app.
 */
class InstallTrackTask implements Runnable {
	private final ProximityService service;

	InstallTrackTask(ProximityService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Passes no beacon, only the service's current location.
		service.mTrackingRunnable.track(service.mContext, service.getLocation(), null, TrackingEvent.swInstall);
	}
}
