package com.rennetec.library;

import android.os.Binder;

/**
 * Binder handed to clients that bind the service in the same process.
 */
public class LocalBinder extends Binder {
	private final ProximityService service;

	LocalBinder(ProximityService service) {
		this.service = service;
	}

	/**
	 * Same-process clients get the service object itself and call it directly.
	 */
	public ProximityService getService() {
		return service;
	}
}
