package com.rennetec.library;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

/**
 * The monitor thread: waits for the location permission (asking for it through
 * LOCATION_PERMISSION_ACTIVITY when PROMPT_FOR_LOCATION_PERMISSION is on, at most once per
 * LOCATION_PERMISSION_REQUEST_INTERVAL), then starts proximity monitoring and asks for a wifi
 * scan every WIFI_UPDATE_TIME until the service interrupts it.
 */
class MonitorControl implements Runnable {
	/**
	 * Milliseconds between permission checks at most; handlePermissionResult ends a wait early.
	 */
	private static final long PERMISSION_CHECK_INTERVAL = 5000;

	private final ProximityService service;
	private final Context context;
	private final Handler handler;

	MonitorControl(ProximityService service, Context context, Handler handler) {
		this.service = service;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// Only fine location ends this loop; coarse location alone never starts monitoring.
			while (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				requestPermission();
				synchronized (this) {
					// wait needs this object's monitor, the same one handlePermissionResult
					// notifies on.
					wait(PERMISSION_CHECK_INTERVAL);
				}
			}
			// Sent once; the start runs on the handler's thread.
			handler.sendEmptyMessage(MainLooperHandler.START_MONITORING);
			while (true) {
				// Read each round, so a changed WIFI_UPDATE_TIME applies from the next sleep.
				Thread.sleep(ProximityManager.getInstance().getWifiUpdateTime());
				handler.sendEmptyMessage(MainLooperHandler.WIFI_SCAN);
			}
		} catch (InterruptedException e) {
			if (ProximityManager.debugLogging) {
				Log.i("ProximitySDK", "Monitor control stopped.");
			}
		}
	}

	private void requestPermission() {
		ProximityManager manager = ProximityManager.getInstance();
		// No prompt unless the option is on and an activity is named.
		if (!manager.isPromptForLocationPermission() || manager.getLocationPermissionActivity() == null) {
			return;
		}
		String[] last = service.readPermissionString(context);
		long lastTime;
		try {
			// The last stored field is read as the time of the last request in milliseconds; a
			// non-number counts as 0, so a prompt is due.
			lastTime = Long.parseLong(last[last.length - 1]);
		} catch (NumberFormatException e) {
			lastTime = 0;
		}
		// With the default interval of 86,400,000 ms a prompt appears at most once a day.
		if (System.currentTimeMillis() - lastTime > manager.getLocationPermissionRequestInterval()) {
			// Recorded before the activity starts.
			service.writePermissionString(context, "requested");
			// NEW_TASK is required to start an activity from a context that is not an activity.
			context.startActivity(new Intent().setClassName(context, manager.getLocationPermissionActivity()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * The permission activity's answer ends the wait for the permission at once.
	 */
	void handlePermissionResult(String result) {
		service.writePermissionString(context, result);
		synchronized (this) {
			notifyAll();
		}
	}
}
