package com.rennetec.library;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.LocalServer;
import stubs.server.ProximityServer;

/**
 * Runs the proximity service as the app configures and starts it, against the server stand-in,
 * with the devices fed through Robolectric's shadows and the service's clock set by the test.
 */
class ProximityRig {
	/**
	 * 32 hex digits without dashes, as iBeacon reads them two digits per byte.
	 */
	static final String LOBBY_UUID = "f7826da64fa24e988024bc5b71e0893e";

	final Application app = RuntimeEnvironment.getApplication();
	final ProximityServer server;
	final Clock clock = new Clock();
	ServiceController<ProximityService> controller;
	ProximityService service;

	/**
	 * The service's clock: it starts at real time and moves only when a test sets time.
	 */
	static class Clock extends TimeSource {
		long time = System.currentTimeMillis();

		@Override
		protected long currentTime() {
			return time;
		}
	}

	ProximityRig() throws IOException {
		// the service's singletons outlive a test in Robolectric's class loader; a process starts without them
		for (Class<?> singleton : new Class<?>[] {ProximityManager.class, ConfigHandler.class, BleScanControl.class, BeaconStore.class,
				WifiNetworkStore.class, FenceStore.class, Attribute.class}) {
			ReflectionHelpers.setStaticField(singleton, "instance", null);
		}
		server = new ProximityServer();
		server.start();
		System.setProperty("proximity.server.url", server.url());
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
		// Bluetooth is on and LE supported, so the service can start a beacon scan.
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/**
	 * Configures the service with these credentials and starts it, as BaseActivity does.
	 */
	ProximityService start(String apiKey, String apiSecret, String appId, String... options) {
		// Options are key and value pairs, laid over these defaults; an odd count runs past the
		// array.
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("API_KEY", apiKey);
		config.put("API_SECRET", apiSecret);
		config.put("APPLICATION_ID", appId);
		config.put("DEBUG_LOG", "FALSE");
		// The rig starts the service itself below.
		config.put("SERVICE_AUTO_START", "FALSE");
		config.put("ENABLE_GEOFENCE_RANGING", "TRUE");
		config.put("PROMPT_FOR_LOCATION_PERMISSION", "FALSE");
		for (int i = 0; i < options.length; i += 2) {
			config.put(options[i], options[i + 1]);
		}
		ProximityControl.configureService(app, config);
		ProximityControl.startService(app);
		// Under Robolectric, starting the service only records the intent; the service is built
		// from it.
		Intent started = shadowOf(app).getNextStartedService();
		controller = Robolectric.buildService(ProximityService.class, started).create().startCommand(0, 1);
		service = controller.get();
		// The clock is set only after create and the first start command, so work done in those
		// used the service's own time source.
		service.mTimeSource = clock;
		return service;
	}

	/**
	 * Starts with the stand-in's credentials and waits for monitoring and the first application
	 * data and geofence loads.
	 */
	ProximityService startLoaded(String... options) throws Exception {
		start("demo-key", "demo-secret", "demo-app", options);
		// Waits for the location client to connect before letting scheduled work run.
		await(() -> service.mGoogleApiClient != null && service.mGoogleApiClient.isConnected());
		// Ten seconds of main looper time let the first loads run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// each load schedules the next once it is done
		await(() -> ProximityService.mWifiHandler.hasCallbacks(ApplicationDataLoader.triggerLoad)
				&& ProximityService.mGeoFenceUpdateHandler.hasCallbacks(GeofenceServerRunner.runnable));
		return service;
	}

	void stop() {
		if (controller != null) {
			// controller is null when start never ran.
			controller.destroy();
		}
		server.stop();
		System.clearProperty("proximity.server.url");
	}

	/**
	 * Runs the main looper until the condition holds, while the service's threads work.
	 */
	void await(Callable<Boolean> condition) throws Exception {
		// 500 tries with 10 ms sleeps: about five seconds plus the idling.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not met in time");
	}

	/**
	 * The JSON bodies posted to the server under the path ending.
	 */
	List<JSONObject> posted(String ending) throws Exception {
		List<JSONObject> bodies = new ArrayList<JSONObject>();
		// Only POSTs under /apps/ are read; the ending picks one endpoint.
		for (LocalServer.Request request : server.requests("POST", "/apps/")) {
			if (request.path.endsWith(ending)) {
				bodies.add(new JSONObject(request.bodyText()));
			}
		}
		return bodies;
	}

	/**
	 * The tracking events posted so far, by name.
	 */
	List<String> tracked() throws Exception {
		List<String> names = new ArrayList<String>();
		for (JSONObject batch : posted("/track")) {
			// Each posted batch holds an events array; names come in post order.
			for (int i = 0; i < batch.getJSONArray("events").length(); i++) {
				names.add(batch.getJSONArray("events").getJSONObject(i).getString("event"));
			}
		}
		return names;
	}

	void moveTo(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		// the fused provider passes at most one fix per fastest interval
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The fix is stamped after the idle, so it reads as fresh.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A wifi scan finishing with these results, as SSID and level pairs.
	 */
	void wifiScan(Object... ssidLevels) {
		List<android.net.wifi.ScanResult> results = new ArrayList<android.net.wifi.ScanResult>();
		for (int i = 0; i < ssidLevels.length; i += 2) {
			android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
			result.SSID = (String) ssidLevels[i];
			// Each pair gets its own BSSID ending in its index: 0, 1, 2 and on.
			result.BSSID = "02:00:00:00:00:0" + i / 2;
			result.level = (Integer) ssidLevels[i + 1];
			results.add(result);
		}
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
		// The broadcast tells listeners the results are ready.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A 30-byte record: the 9-byte prefix, bytes 9 to 24 the 16 UUID bytes, then major and minor
	 * big-endian and the power byte. Major 258 becomes 0x01 0x02. Only the low 16 bits of major
	 * and minor are kept; the power is stored as a signed byte, so -59 becomes 0xC5.
	 */
	static byte[] iBeacon(String uuid, int major, int minor, int power) {
		byte[] record = new byte[30];
		byte[] prefix = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
		System.arraycopy(prefix, 0, record, 0, prefix.length);
		for (int i = 0; i < 16; i++) {
			// The uuid must have at least 32 hex digits, or substring throws.
			record[9 + i] = (byte) Integer.parseInt(uuid.substring(i * 2, i * 2 + 2), 16);
		}
		record[25] = (byte) (major >> 8);
		record[26] = (byte) major;
		record[27] = (byte) (minor >> 8);
		record[28] = (byte) minor;
		record[29] = (byte) power;
		return record;
	}

	/**
	 * The running scan sees the advertisement at this strength.
	 */
	void sight(byte[] advertisement, int rssi) {
		// The callback exists only while the service scans.
		ScanCallback callback = service.mBTScanCallback;
		if (callback == null) {
			throw new AssertionError("no beacon scan running");
		}
		// Every sighting comes from the same device address, with timestamp 0.
		callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
				ScanRecord.parseFromBytes(advertisement), rssi, 0));
	}
}
