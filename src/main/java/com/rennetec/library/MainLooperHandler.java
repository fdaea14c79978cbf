package com.rennetec.library;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the monitor thread's requests on the main thread.
 */
class MainLooperHandler extends Handler {
	/**
	 * Message codes that MonitorControl sends; unknown codes are ignored.
	 */
	static final int START_MONITORING = 1;
	static final int WIFI_SCAN = 2;

	private final ProximityService service;

	MainLooperHandler(ProximityService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case START_MONITORING:
				// Runs on this handler's looper, not on the monitor thread that asked for it.
				service.connectGoogleApi();
				break;
			case WIFI_SCAN:
				service.startWifiStateScan();
				break;
			default:
				break;
		}
	}
}
