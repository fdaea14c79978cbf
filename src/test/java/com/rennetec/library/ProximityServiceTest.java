package com.rennetec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.location.LocationManager;
import android.os.Looper;

import com.zalralor.config.ConfigManager;
import com.zalralor.host.AppDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProximityServiceTest {
	private ProximityRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new ProximityRig();
	}

	@After
	public void tearDown() {
		AppDriver.endRun();
		// the config enabling the service stays loaded in Robolectric's class loader: other tests' screens start without it
		ConfigManager.nullify();
		rig.stop();
	}

	@Test
	public void startsWithCredentialsAndTracksTheAppStart() throws Exception {
		// With credentials the Google API client connects, and both the app start and the install
		// are tracked.
		ProximityService service = rig.start("demo-key", "demo-secret", "demo-app");
		rig.await(() -> rig.tracked().contains("swAppStart") && rig.tracked().contains("swInstall"));
		assertTrue(service.mGoogleApiClient.isConnected());
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void stopsItselfWithoutCredentials() throws Exception {
		// An empty API key makes the service stop itself before any tracking is scheduled.
		ProximityService service = rig.start("", "demo-secret", "demo-app");
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(null, service.mTrackingRunnable);
	}

	@Test
	public void loadsApplicationDataOnItsSchedule() throws Exception {
		rig.startLoaded();
		Beacon beacon = BeaconStore.getInstance(rig.app).findBeaconById(101);
		// Other tests rely on this 30 000 ms dwell time from the loaded app data.
		assertEquals(30000, beacon.getDwellTime());
		assertEquals("1", beacon.getValue("floor"));
		assertEquals(2, WifiNetworkStore.getInstance(rig.app).getNetworks().size());
		// the config value for a key the service binds is applied; an unknown key and another app's are not
		assertEquals(120000, ProximityManager.getInstance().getWifiUpdateTime());
		assertEquals(5000, ProximityManager.getInstance().getScanDuration());
		// Counting loads first keeps the check independent of startup; sixty minutes of looper
		// time must add exactly one load.
		int loads = rig.server.requests("GET", "/apps/demo-app/appdata.json").size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
		rig.await(() -> rig.server.requests("GET", "/apps/demo-app/appdata.json").size() == loads + 1);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the home screen's popup decodes its nine-patch button as on a device
	public void theAppStartsItAndTheServerRefusesThePlaceholderCredentials() throws Exception {
		AppDriver.server().useConfig("proximity");
		AppDriver.startApp();
		// BaseActivity's placeholder credentials are set, so the service runs and loads with them
		ProximityService service = ProximityService.getInstance();
		assertFalse(shadowOf(service).isStoppedBySelf());
		rig.await(() -> service.mGoogleApiClient.isConnected());
		String appData = "/apps/YOUR_PROXIMITY_APPLICATION_ID/appdata.json";
		// Ten seconds of looper time let the first load run; once it is refused, a retry is
		// pending on the Wi-Fi handler.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		rig.await(() -> rig.server.requests("GET", appData).size() == 1 && ProximityService.mWifiHandler.hasCallbacks(ApplicationDataLoader.triggerLoad));
		// HTTP Basic authentication: key and secret joined by a colon, Base64-encoded.
		assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString("YOUR_PROXIMITY_API_KEY:YOUR_PROXIMITY_API_SECRET".getBytes()),
				rig.server.requests("GET", appData).get(0).headers.get("Authorization").get(0));
		// refused: nothing to range, and the loader retries after five minutes, not on its hourly schedule
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		rig.await(() -> rig.server.requests("GET", appData).size() == 2);
		assertTrue(BeaconStore.getInstance(rig.app).getBeacons().isEmpty());
		assertTrue(WifiNetworkStore.getInstance(rig.app).getNetworks().isEmpty());
	}

	@Test
	public void geofencesGateBeaconScanningAndChooseTheLocationRequest() throws Exception {
		rig.startLoaded();
		// the lobby fence (150 m) is below the ranging radius, so the precise request is used
		assertEquals(5000, lastGpsRequestInterval());
		// Outside every fence no Bluetooth scan starts; inside the lobby fence one scan callback
		// is registered. A Wi-Fi scan follows each move before the check.
		rig.moveTo(40.80, -73.90);
		rig.wifiScan();
		assertEquals(null, rig.service.mBTScanCallback);
		rig.moveTo(40.7410, -73.9897);
		rig.wifiScan();
		assertEquals(1, scanner().getScanCallbacks().size());
	}

	@Test
	public void usesTheSecondaryLocationRequestWithoutSmallFences() throws Exception {
		rig.startLoaded("ENABLE_GEOFENCE_RANGING", "FALSE");
		// Without geofence ranging, the last GPS request made is the 30 s secondary one.
		assertEquals(30000, lastGpsRequestInterval());
	}

	@Test
	public void rangesAConfiguredBeaconThroughEnterHoverDwellAndExit() throws Exception {
		rig.startLoaded();
		rig.moveTo(40.7410, -73.9897);
		rig.wifiScan();
		byte[] lobby = ProximityRig.iBeacon(ProximityRig.LOBBY_UUID, 100, 1, -59);
		rig.sight(lobby, -50);
		// Enter (code 1, event 1) also shows the Welcome notification.
		awaitVisit(1, 1);
		NotificationManager notifications = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Welcome", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		rig.clock.time += 6000;
		rig.sight(lobby, -50);
		// A sighting 6 s after entering reports hover (code 4).
		awaitVisit(4, 3);
		rig.clock.time += 25000;
		rig.sight(lobby, -50);
		// 6 000 + 25 000 = 31 000 ms since entering, past the 30 000 ms dwell time, so this
		// sighting reports dwell (code 2).
		awaitVisit(2, 2);
		// Sixty seconds of looper time without a sighting report the exit (code 3).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		awaitVisit(3, 4);
		rig.await(() -> rig.tracked().containsAll(java.util.Arrays.asList("swBleEnter", "swBleHover", "swBleDwell", "swBleExit")));
	}

	@Test
	public void tracksWifiPresenceAndJoinsAConfiguredNetwork() throws Exception {
		rig.startLoaded();
		WifiManager wifi = (WifiManager) rig.app.getSystemService(Context.WIFI_SERVICE);
		rig.wifiScan("LobbyGuest", -60, "CafeOpen", -60);
		awaitVisit(1, 6);
		// the network with a password is configured on the device and joined
		rig.await(() -> WifiNetworkStore.getInstance(rig.app).getNetwork("LobbyGuest").getConfigurationStatus() == 1);
		// Configured SSIDs are stored in double quotes.
		assertEquals("\"LobbyGuest\"", wifi.getConfiguredNetworks().get(0).SSID);
		assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);
		// The connection info and the broadcast both name LobbyGuest; the factory takes no type
		// name, so WIFI is set on the NetworkInfo by reflection.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("LobbyGuest");
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(connected, "mTypeName", "WIFI");
		rig.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		awaitVisit(4, 9);
		rig.clock.time += 1000;
		rig.wifiScan("LobbyGuest", -60);
		// A later scan that no longer lists CafeOpen reports an exit (code 3).
		awaitVisit(3, 8);
		rig.await(() -> rig.tracked().containsAll(java.util.Arrays.asList("swWifiEnter", "swWifiConnect", "swWifiExit")));
	}

	@Test
	public void reportsTheVisitAndClosesItWhenTheServiceStops() throws Exception {
		rig.startLoaded();
		rig.moveTo(40.7410, -73.9897);
		rig.wifiScan();
		rig.sight(ProximityRig.iBeacon(ProximityRig.LOBBY_UUID, 100, 1, -59), -50);
		awaitVisit(1, 1);
		// The visit id from the enter report must reappear in the exit tracked when the service is
		// destroyed.
		String visitId = rig.posted("/visits").get(0).getString("visit_id");
		rig.controller.destroy();
		rig.controller = null;
		rig.await(() -> {
			for (JSONObject batch : rig.posted("/track")) {
				for (int i = 0; i < batch.getJSONArray("events").length(); i++) {
					JSONObject event = batch.getJSONArray("events").getJSONObject(i);
					if (event.getString("event").equals("swBleExit") && event.getJSONObject("beacon").getString("visit_id").equals(visitId)) {
						return true;
					}
				}
			}
			return false;
		});
	}

	/**
	 * Waits for the server to get the visit event with this code and event id.
	 */
	private void awaitVisit(int code, int eventId) throws Exception {
		rig.await(() -> {
			for (JSONObject visit : rig.posted("/visits")) {
				if (visit.getInt("code") == code && visit.getInt("event_id") == eventId) {
					return true;
				}
			}
			return false;
		});
	}

	private long lastGpsRequestInterval() {
		java.util.List<android.location.LocationRequest> requests = shadowOf((LocationManager) rig.app.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER);
		// The most recent GPS request, since the requested interval changes as fences are
		// evaluated.
		return requests.get(requests.size() - 1).getIntervalMillis();
	}

	private ShadowBluetoothLeScanner scanner() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
	}
}
