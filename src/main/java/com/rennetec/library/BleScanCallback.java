package com.rennetec.library;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Hands each advertisement of an API 21 scan to the running service; a failed scan runs the
 * stopped runnable, which schedules a restart.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BleScanCallback extends ScanCallback {
	private final Runnable onStopped;

	/**
	 * The context is not kept.
	 */
	BleScanCallback(Runnable onStopped, Context context) {
		this.onStopped = onStopped;
	}

	@Override
	public void onScanResult(int callbackType, ScanResult result) {
		ProximityService service = ProximityService.getInstance();
		// A result is dropped when no service is running or it has no scan record.
		if (service != null && result.getScanRecord() != null) {
			service.onBleScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
		}
	}

	@Override
	public void onScanFailed(int errorCode) {
		if (ProximityManager.debug) {
			Log.i("ProximitySDK", "BLE scan failed with error " + errorCode);
		}
		// The same stop runnable as a normal scan end runs, so a failed scan is followed by the
		// usual restart.
		onStopped.run();
	}
}
