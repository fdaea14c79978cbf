package com.rennetec.library;

import android.util.Log;

import org.json.JSONObject;

/**
 * Fills the stores from the application data kept by the last load, so the service works before
 * the first load of this run completes.
 */
class StartApplicationDataTask implements Runnable {
	private final ProximityService service;

	StartApplicationDataTask(ProximityService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			// The cast expects the last load to have stored a JSON string under this key; any
			// other type ends in the generic catch.
			String saved = (String) new PreferenceStore(service.mContext).load("sw_appdata");
			ApplicationDataLoader.apply(service.mContext, new JSONObject(saved));
		} catch (ClassNotFoundException e) {
			Log.i("ProximitySDK", "No application data kept yet.");
		} catch (Exception e) {
			Log.i("ProximitySDK", "Kept application data unreadable: " + e.getMessage());
		}
	}
}
