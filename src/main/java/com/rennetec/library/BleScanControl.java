package com.rennetec.library;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * The beacon scan duty cycle: runs the start and stop runnables it is given on the main looper
 * while scanning is enabled and not force-disabled, and knows the configured beacon uuids.
 */
public class BleScanControl {
	private static BleScanControl instance;
	/**
	 * These are static, so settings made on the placeholder survive when the service's control
	 * replaces it.
	 */
	private static boolean forceDisabled;
	private static boolean scanFiltering;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scanStop;
	private final Runnable scanStart;
	private boolean enabled;

	private final Runnable startIfEnabled = new Runnable() {
		@Override
		public void run() {
			// The checks run when the start fires, so disabling after scheduling still prevents
			// it.
			if (enabled && !forceDisabled) {
				scanStart.run();
			}
		}
	};

	BleScanControl(Context context, Runnable scanStopped, Runnable scanRestart) {
		this.context = context;
		this.scanStop = scanStopped;
		this.scanStart = scanRestart;
		// The newest control becomes the instance, replacing any earlier one or the placeholder.
		instance = this;
	}

	/**
	 * The service's control once it exists; before that a control without runnables that holds the
	 * filtering setting.
	 */
	static synchronized BleScanControl getInstance() {
		if (instance == null) {
			instance = new BleScanControl(null, null, null);
		}
		return instance;
	}

	static void setForceDisabled(boolean disabled) {
		forceDisabled = disabled;
	}

	/**
	 * ENABLE_BEACON_SCAN_FILTERING: scan only for the configured beacon uuids.
	 */
	public void a(Boolean filtering) {
		scanFiltering = filtering;
	}

	void enableScanning() {
		enabled = true;
	}

	void disableScanning() {
		enabled = false;
		// Pending starts and stops are removed; a scan already running is not stopped here.
		handler.removeCallbacks(startIfEnabled);
		handler.removeCallbacks(scanStop);
	}

	void scheduleScanStart(long delay) {
		// Removing first keeps one start pending; a new call moves it.
		handler.removeCallbacks(startIfEnabled);
		handler.postDelayed(startIfEnabled, delay);
	}

	void scheduleScanStop(long delay) {
		handler.removeCallbacks(scanStop);
		handler.postDelayed(scanStop, delay);
	}

	/**
	 * True when a configured beacon (one with a server id) has this beacon's uuid.
	 */
	boolean matchesBeaconUuid(Beacon beacon) {
		return configuredUuids().contains(beacon.getUuid());
	}

	/**
	 * True while a beacon is entered or dwelled, which keeps scanning on for its exit.
	 */
	boolean hasActiveBeacon() {
		return BeaconStore.getInstance(context).getActiveBeaconIds().length() > 0;
	}

	/**
	 * One iBeacon filter per configured uuid when filtering is on; no filter otherwise.
	 */
	ArrayList<ScanFilter> buildScanFilters() {
		ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
		if (!scanFiltering) {
			return filters;
		}
		for (String uuid : configuredUuids()) {
			// 18 bytes: two fixed prefix bytes, then the 16 uuid bytes.
			byte[] data = new byte[18];
			byte[] mask = new byte[18];
			data[0] = 0x02;
			data[1] = 0x15;
			for (int i = 0; i < 16; i++) {
				// Two hex characters per byte. The 32-character check in configuredUuids keeps
				// substring in range.
				data[i + 2] = (byte) Integer.parseInt(uuid.substring(i * 2, i * 2 + 2), 16);
			}
			// Every byte is masked, so only an exact prefix and uuid pass the filter.
			Arrays.fill(mask, 0, 18, (byte) 0xff);
			filters.add(new ScanFilter.Builder().setManufacturerData(0x004c, data, mask).build());
		}
		return filters;
	}

	private LinkedHashSet<String> configuredUuids() {
		// A uuid shared by several beacons appears once, in store order, so each gets one filter.
		LinkedHashSet<String> uuids = new LinkedHashSet<String>();
		for (Object item : BeaconStore.getInstance(context).getBeacons()) {
			Beacon beacon = (Beacon) item;
			// An id above 0 marks a beacon from the server. Only dashless 32-character uuids can
			// be turned into filter bytes.
			if (beacon.getId() > 0 && beacon.getUuid().length() == 32) {
				uuids.add(beacon.getUuid());
			}
		}
		return uuids;
	}
}
