package com.rennetec.library;

import android.content.Context;

/**
 * Starts and stops the service's periodic application data load.
 */
class ApplicationDataRunner {
	private final Context context;

	ApplicationDataRunner(Context context) {
		this.context = context;
	}

	void start(long delay) {
		new ApplicationDataLoader(context).startDelayed(delay);
	}

	void stop() {
		// This removes only a pending load. One already running on its thread still reschedules
		// itself.
		ProximityService.mWifiHandler.removeCallbacks(ApplicationDataLoader.triggerLoad);
	}
}
